// Stand-in skeleton (generated; to be filled): org.agmas.noellesroles.morphling.MorphlingPlayerComponent
package org.agmas.noellesroles.morphling;

public class MorphlingPlayerComponent {
}
