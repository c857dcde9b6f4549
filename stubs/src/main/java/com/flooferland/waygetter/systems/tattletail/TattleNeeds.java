// Stand-in skeleton (generated; to be filled): com.flooferland.waygetter.systems.tattletail.TattleNeeds
package com.flooferland.waygetter.systems.tattletail;

public class TattleNeeds {
}
