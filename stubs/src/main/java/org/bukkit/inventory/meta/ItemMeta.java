// Stand-in of the Bukkit API's ItemMeta, written for TutorialBook.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

public class ItemMeta implements PersistentDataHolder, Cloneable {

    private Integer customModelData;
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    /**
     * Gives 0 when none is set, where Bukkit's getter throws and says to check hasCustomModelData
     * first.
     */
    public int getCustomModelData() {
        return customModelData == null ? 0 : customModelData;
    }

    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.data = new PersistentDataContainer(data);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
                && Objects.equals(customModelData, ((ItemMeta) o).customModelData)
                && data.equals(((ItemMeta) o).data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(customModelData, data);
    }
}
