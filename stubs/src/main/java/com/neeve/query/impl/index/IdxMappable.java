// Stand-in for the platform's IdxMappable (not the real one): marks an entity that query indexes can map.
package com.neeve.query.impl.index;

public interface IdxMappable {
}
