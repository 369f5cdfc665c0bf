/*
 * Orders titles by id or name through a shared collator at primary strength, or by creation date
 * through its natural ordering. Each constant is a stateless comparator that can be used directly.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Title;

import java.text.Collator;
import java.util.Comparator;

public enum TitleComparator implements Comparator<Title>
{
    /**
     * Sort using Id of the title.
     */
    ID_SORT
            {
                @Override
                public int compare(final Title o1, final Title o2)
                {
                    return _collator.compare(o1.getId(), o2.getId());
                }
            },

    /**
     * Sort using name of the title.
     */
    NAME_SORT
            {
                @Override
                public int compare(final Title o1, final Title o2)
                {
                    return _collator.compare(o1.getName(), o2.getName());
                }
            },
    /**
     * Sort using CreationDate of the title.
     */
    CREATION_DATE_SORT
            {
                @Override
                public int compare(final Title o1, final Title o2)
                {
                    // If o1 has a null creation date, this throws NullPointerException.
                    return o1.getCreationDate().compareTo(o2.getCreationDate());
                }
            };

    /**
     * It is first used inside compare, after the static block has set its strength.
     */
    private static final Collator _collator = Collator.getInstance();

    static
    {
        _collator.setStrength(Collator.PRIMARY);
    }
}
