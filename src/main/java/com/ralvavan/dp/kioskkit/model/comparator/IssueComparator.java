/*
 * Orders issues by id or name through a shared primary-strength collator, or by publication date
 * or title bundle id through their natural ordering. Each constant works alone or inside a
 * ComparatorUtil chain.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Issue;

import java.text.Collator;
import java.util.Comparator;

public enum IssueComparator implements Comparator<Issue>
{
    /**
     * Sort using Id of the issue.
     */
    ID_SORT
    {
        @Override
        public int compare(final Issue o1, final Issue o2)
        {
            return _collator.compare(o1.getId(), o2.getId());
        }
    },
    /**
     * Sort using name of the issue.
     */
    NAME_SORT
    {
        @Override
        public int compare(final Issue o1, final Issue o2)
        {
            return _collator.compare(o1.getName(), o2.getName());
        }
    },
    /**
     * Sort using PublicationDate of the issue.
     */
    PUBLICATION_DATE_SORT
    {
        @Override
        public int compare(final Issue o1, final Issue o2)
        {
            // If o1 has a null publication date, this throws NullPointerException.
            return o1.getPublicationDate().compareTo(o2.getPublicationDate());
        }
    },
    /**
     * Sort using TitleBundleId of the issue.
     */
    TITLE_BUNDLE_ID_SORT
    {
        @Override
        public int compare(final Issue o1, final Issue o2)
        {
            return o1.getTitleBundleId().compareTo(o2.getTitleBundleId());
        }
    };

    /**
     * Only the compare bodies use this collator, so it is set up before any sort calls them, even
     * though it is initialised after the constants.
     */
    private static final Collator _collator = Collator.getInstance();

    static
    {
        _collator.setStrength(Collator.PRIMARY);
    }
}
