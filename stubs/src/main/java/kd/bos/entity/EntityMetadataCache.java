// Stand-in for the platform API, not the real platform: entity types from kd-metadata.properties.
package kd.bos.entity;

import kd.bos.stub.Meta;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String name) {
        return Meta.type(name);
    }
}
