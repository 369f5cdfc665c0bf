package com.ralvavan.dp.reader.model.layoutelements;

public class LEActionFrameDescription extends LEFrameDescription
{
    private static final long serialVersionUID = 1L;

    /**
     * Do a shallow copy of current instance
     *
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone()
    {
        // No fields of its own, so the parent copy is all that is needed.
        LEActionFrameDescription elem = (LEActionFrameDescription) super.clone();
        return elem;
    }
}
