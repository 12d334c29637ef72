// Stand-in for the platform's IIONativeBackedEntity (not the real one): marks an entity kept in native memory.
package com.neeve.io;

public interface IIONativeBackedEntity {
}
