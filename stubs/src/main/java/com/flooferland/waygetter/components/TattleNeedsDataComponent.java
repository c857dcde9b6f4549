// Stand-in for waygetter's TattleNeedsDataComponent (not served by any registry): the item-stack data component holding a Tattletail's needs.
package com.flooferland.waygetter.components;

import com.flooferland.waygetter.systems.tattletail.TattleNeeds;

public record TattleNeedsDataComponent(TattleNeeds needs) {
    public TattleNeeds getNeeds() { return needs; }
}
