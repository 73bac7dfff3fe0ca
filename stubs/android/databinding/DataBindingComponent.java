/*
 * Stand-in for the data-binding runtime's DataBindingComponent (the runtime is served by no registry
 * here). Every adapter this app binds through is static, so the component carries nothing.
 */
package android.databinding;

public interface DataBindingComponent {
}
