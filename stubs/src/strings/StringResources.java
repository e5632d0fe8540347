package strings;

import android.content.Context;

/** Stand-in for the caller-ID SDK's string table, the update opt-in dialog's texts. */
public class StringResources {
    public final String updateOptinMessage = "Keep getting caller ID for free with our data partners.";
    public final String updateOptinAccept = "Accept";
    public final String updateOptinLater = "Later";
    public final String updateOptinNeverAskAgain = "Don't ask again";
    public final String updateOptinDescriptionBold = "data partners";
    public final String updateOptinDescription = "We have new data partners. Our data partners help us keep the app free.";
    public final String updateOptinPrivacyLink = "privacy policy";
    public final String updateOptinPrivacyText = "Read our privacy policy.";

    public static StringResources getInstance(Context context) {
        return new StringResources();
    }
}
