// Stand-in skeleton (generated; to be filled): com.flooferland.waygetter.entities.MamaEntity
package com.flooferland.waygetter.entities;

public class MamaEntity {
}
