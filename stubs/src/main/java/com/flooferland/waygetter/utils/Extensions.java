// Stand-in skeleton (generated; to be filled): com.flooferland.waygetter.utils.Extensions
package com.flooferland.waygetter.utils;

public class Extensions {
}
