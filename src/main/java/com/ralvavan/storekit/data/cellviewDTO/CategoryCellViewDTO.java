/*
 * Cell view data for a category, holding its name, image id list and item-type enum. It is filled
 * from a Category model, or built from a bare id with those three fields left null. Equality adds
 * these fields to the parent's checks, and the hash folds them in to match.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;

import java.util.List;

public class CategoryCellViewDTO extends StoreKitCellViewDTO
{

    private String m_name;
    private List<String> m_imageIdList;
    private CategoryTypeOfItems m_typeOfItems;

    /**
     * Only the id is set; the name, image list and type stay null until their setters are called.
     */
    public CategoryCellViewDTO(String categoryID)
    {
        super(categoryID);
    }

    /**
     * A null category throws NullPointerException at getId before any field is set. Title,
     * subtitle and cover params from the parent are not filled here and keep their defaults.
     */
    public CategoryCellViewDTO(Category category)
    {
        super(category.getId());
        m_name = category.getName();
        m_imageIdList = category.getImagesIds();
        m_typeOfItems = category.getTypeOfItems();
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String m_name)
    {
        this.m_name = m_name;
    }

    public List<String> getImageIdList()
    {
        return m_imageIdList;
    }

    public void setImageIdList(List<String> m_imageIdList)
    {
        this.m_imageIdList = m_imageIdList;
    }

    public CategoryTypeOfItems getTypeOfItems()
    {
        return m_typeOfItems;
    }

    public void setTypeOfItems(CategoryTypeOfItems m_typeOfItems)
    {
        this.m_typeOfItems = m_typeOfItems;
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CategoryCellViewDTO that = (CategoryCellViewDTO) o;

        if (m_name != null ? !m_name.equals(that.m_name) : that.m_name != null) return false;
        if (m_imageIdList != null ? !m_imageIdList.equals(that.m_imageIdList) : that.m_imageIdList != null)
            return false;
        // Enum constants are compared by identity, so == is enough, and two nulls also count as
        // equal.
        return m_typeOfItems == that.m_typeOfItems;

    }

    @Override
    public int hashCode()
    {
        // Starts from the parent hash, which covers id, item class, cover params, title and
        // subtitle, then folds in name, image list and type with the 31 multiplier, in the same
        // fields equals checks.
        int result = super.hashCode();
        result = 31 * result + (m_name != null ? m_name.hashCode() : 0);
        result = 31 * result + (m_imageIdList != null ? m_imageIdList.hashCode() : 0);
        result = 31 * result + (m_typeOfItems != null ? m_typeOfItems.hashCode() : 0);
        return result;
    }
}
