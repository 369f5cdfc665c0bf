package com.ralvavan.dp.reader.model;

import java.util.Objects;

/**
 * Helper class holding link information.
 * NOTE: This class overrides {@link LinkInfo#equals(Object)}, meaning that {@link LinkInfo} are considered equals if they have the same target.
 */
public class LinkInfo {

    /**
     * Link's source type.
     */
    private int sourceType;

    /**
     * Link's target type.
     */
    private int targetType;


    /**
     * _target is the only field used by equals and hashCode.
     */
    private String _target;

    public LinkInfo()
    {

    }

    public LinkInfo(String target, int sourceType, int targetType)
    {
        super();
        this._target = target;
        this.sourceType = sourceType;
        this.targetType = targetType;
    }

    public String getTarget()
    {
        return _target;
    }

    public void setTarget(String target)
    {
        _target = target;
    }

    public int getSourceType()
    {
        return sourceType;
    }

    public void setSourceType(int sourceType)
    {
        this.sourceType = sourceType;
    }

    public int getTargetType()
    {
        return targetType;
    }

    public void setTargetType(int targetType)
    {
        this.targetType = targetType;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o){
            return true;
        }

        // Comparing getClass() exactly means a subclass instance never equals a LinkInfo, even
        // with the same target.
        if (o == null || getClass() != o.getClass()){
            return false;
        }

        LinkInfo linkInfo = (LinkInfo) o;

        // Two links with null targets count as equal.
        return Objects.equals(_target, linkInfo._target);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_target);
    }


}
