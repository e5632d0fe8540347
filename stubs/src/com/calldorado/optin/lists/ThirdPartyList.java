package com.calldorado.optin.lists;

import android.content.Context;
import android.webkit.URLUtil;

import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.model.Acceptance;
import com.calldorado.optin.model.ThirdParty;
import com.calldorado.optin.model.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the opt-in library's list of data partners; it is stored as JSON through
 * PreferencesManager's third-party list.
 */
public class ThirdPartyList extends ArrayList<ThirdParty> {

    public ThirdParty getThirdPartyByName(String name) {
        for (ThirdParty thirdParty : this) {
            if (thirdParty.getName().equals(name)) {
                return thirdParty;
            }
        }
        return null;
    }

    /** The first partner whose EULA and privacy policy links are both web addresses. */
    public ThirdParty getThirdPartyWithFirstValidUrls() {
        for (ThirdParty thirdParty : this) {
            Urls urls = thirdParty.getUrls();
            if (urls != null && URLUtil.isNetworkUrl(urls.getEula()) && URLUtil.isNetworkUrl(urls.getPrivacyPolicy())) {
                return thirdParty;
            }
        }
        return null;
    }

    /** The first partner whose answer is "later", or null. */
    public ThirdParty getThirdPartyConsentLater() {
        for (ThirdParty thirdParty : this) {
            if (thirdParty.isConsentLater()) {
                return thirdParty;
            }
        }
        return null;
    }

    public void setAllThirdPartiesConsentLater(boolean later) {
        for (ThirdParty thirdParty : this) {
            thirdParty.setConsentLater(later);
        }
    }

    public void setAllThirdPartiesConsentNeverAsk(boolean never) {
        for (ThirdParty thirdParty : this) {
            thirdParty.setConsentNeverAgain(never);
        }
    }

    public static void saveListToPref(Context context, ThirdPartyList list) {
        JSONArray array = new JSONArray();
        try {
            for (ThirdParty thirdParty : list) {
                Urls urls = thirdParty.getUrls();
                array.put(new JSONObject()
                        .put("name", thirdParty.getName())
                        .put("consentId", thirdParty.getConsentId())
                        .put("eula", thirdParty.getAcceptance().isEulaAccepted())
                        .put("pp", thirdParty.getAcceptance().isPrivacyPolicyAccepted())
                        .put("urls", urls == null ? null : new JSONArray().put(urls.getPrivacyPolicy()).put(urls.getEula()).put(urls.getDataTransfer()))
                        .put("version", thirdParty.getVersion())
                        .put("timestamp", thirdParty.getTimestamp())
                        .put("later", thirdParty.isConsentLater())
                        .put("never", thirdParty.isConsentNeverAgain()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        PreferencesManager.getInstance(context).setThirdPartyList(array.toString());
    }

    /** The stored list; empty when none is stored or it can't be read. */
    public static ThirdPartyList restoreListFromPref(Context context) {
        ThirdPartyList list = new ThirdPartyList();
        String stored = PreferencesManager.getInstance(context).getThirdPartyList();
        if (stored == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ThirdParty thirdParty = new ThirdParty();
                thirdParty.setName(object.getString("name"));
                thirdParty.setConsentId(object.getInt("consentId"));
                thirdParty.setAcceptance(new Acceptance(object.getBoolean("eula"), object.getBoolean("pp")));
                JSONArray urls = object.optJSONArray("urls");
                if (urls != null) {
                    thirdParty.setUrls(new Urls(urls.getString(0), urls.getString(1), urls.getString(2)));
                }
                thirdParty.setVersion(object.optString("version"));
                thirdParty.setTimestamp(object.getLong("timestamp"));
                thirdParty.setConsentLater(object.getBoolean("later"));
                thirdParty.setConsentNeverAgain(object.getBoolean("never"));
                list.add(thirdParty);
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }
}
