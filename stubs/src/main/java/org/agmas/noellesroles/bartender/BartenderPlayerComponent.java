// Stand-in skeleton (generated; to be filled): org.agmas.noellesroles.bartender.BartenderPlayerComponent
package org.agmas.noellesroles.bartender;

public class BartenderPlayerComponent {
}
