// Stand-in for the code the data binding compiler generates per app (this build runs without that
// compiler): the app's binding adapters need no component, so the interface is empty.
package android.databinding;

public interface DataBindingComponent {
}
