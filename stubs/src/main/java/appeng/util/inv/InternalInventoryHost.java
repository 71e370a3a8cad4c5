// Stand-in for AE2: the owner of an AppEngInternalInventory, told when it changes.
package appeng.util.inv;

public interface InternalInventoryHost {
    void saveChangedInventory(AppEngInternalInventory inv);

    boolean isClientSide();
}
