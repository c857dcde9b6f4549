// Stand-in for brigadier's CommandExceptionType (not served by any registry): marks the kind of a syntax error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
