// Stand-in skeleton (generated; to be filled): com.flooferland.waygetter.components.TattleNeedsDataComponent
package com.flooferland.waygetter.components;

public class TattleNeedsDataComponent {
}
