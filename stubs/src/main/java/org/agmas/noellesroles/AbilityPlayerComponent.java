// Stand-in skeleton (generated; to be filled): org.agmas.noellesroles.AbilityPlayerComponent
package org.agmas.noellesroles;

public class AbilityPlayerComponent {
}
