// Stand-in skeleton (generated; to be filled): org.agmas.noellesroles.recaller.RecallerPlayerComponent
package org.agmas.noellesroles.recaller;

public class RecallerPlayerComponent {
}
