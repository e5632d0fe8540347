package androidx.databinding;

/** Stand-in: the data binding compiler generates this interface; no artifact serves it. */
public interface DataBindingComponent {
}
