// Stand-in skeleton (generated; to be filled): com.flooferland.waygetter.entities.TattletailEntity
package com.flooferland.waygetter.entities;

public class TattletailEntity {
}
