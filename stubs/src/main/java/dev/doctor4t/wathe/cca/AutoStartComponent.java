// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.cca.AutoStartComponent
package dev.doctor4t.wathe.cca;

public class AutoStartComponent {
}
