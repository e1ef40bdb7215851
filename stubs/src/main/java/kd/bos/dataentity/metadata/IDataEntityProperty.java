// Stand-in for the platform API, not the real platform: a field of an entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
