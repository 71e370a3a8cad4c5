// Stand-in for AE2: where a provider mounts its storages into the grid.
package appeng.api.storage;

public interface IStorageMounts {
    void mount(MEStorage storage);
}
