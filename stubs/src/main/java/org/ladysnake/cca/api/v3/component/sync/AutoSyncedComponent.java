// Stand-in skeleton (generated; to be filled): org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent
package org.ladysnake.cca.api.v3.component.sync;

public interface AutoSyncedComponent {
}
