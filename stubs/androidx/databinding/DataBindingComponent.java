package androidx.databinding;

/**
 * Stand-in for the data-binding runtime (not served here): the component handed to bindings.
 */
public interface DataBindingComponent {
}
