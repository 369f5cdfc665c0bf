/*
 * Wraps a subscription Product together with display state: a source-view string and four flags
 * for darker colour, last in family, enabled and subscribed. Unlike the other cell view classes,
 * it extends nothing and has no id, so identity comes from all six fields together.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.dp.kioskkit.model.Product;

public class SubscriptionItemCellViewDTO
{
    private Product _product;
    private String _fromView;
    private boolean _isColorDarker;
    /**
     * Defaults are not last in family, enabled and not subscribed, and the darker flag starts
     * false like any boolean field.
     */
    private boolean _isLastInFamily = false;
    private boolean _isEnabled = true;
    private boolean _isSubscribed = false;

    /**
     * Only the product is set and the source view stays null; a null product is accepted, and
     * equals and hashCode both handle it.
     */
    public SubscriptionItemCellViewDTO(Product product)
    {
        _product = product;
    }

    public String getFromView()
    {
        return _fromView;
    }

    public void setFromView(String fromView)
    {
        _fromView = fromView;
    }

    public boolean isEnabled()
    {
        return _isEnabled;
    }

    public void setEnabled(boolean isEnabled)
    {
        _isEnabled = isEnabled;
    }

    public Product getProduct()
    {
        return _product;
    }

    public void setProduct(Product product)
    {
        _product = product;
    }

    public boolean isColorDarker()
    {
        return _isColorDarker;
    }

    public void setColorDarker(boolean colorDarker)
    {
        _isColorDarker = colorDarker;
    }

    public boolean isLastInFamily()
    {
        return _isLastInFamily;
    }

    public void setLastInFamily(boolean lastInFamily)
    {
        _isLastInFamily = lastInFamily;
    }

    public boolean isSubscribed()
    {
        return _isSubscribed;
    }

    public void setSubscribed(boolean subscribed)
    {
        _isSubscribed = subscribed;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubscriptionItemCellViewDTO that = (SubscriptionItemCellViewDTO) o;

        // Compares the four primitive flags first, then the nullable source view and product,
        // where two nulls count as equal.
        return _isColorDarker == that._isColorDarker && _isLastInFamily == that._isLastInFamily && _isEnabled == that._isEnabled
                && _isSubscribed == that._isSubscribed
                && (_fromView != null ? _fromView.equals(that._fromView) : that._fromView == null)
                && !(_product != null ? !_product.equals(that._product) : that._product != null);

    }

    @Override
    public int hashCode()
    {
        // For example, a null product and null source view with only enabled set give 0, 0, 0, 1,
        // 31 and then 961. Every setter changes this value, so an instance must not be changed
        // while it is held in a hash-based collection.
        int result = _product != null ? _product.hashCode() : 0;
        result = 31 * result + (_isColorDarker ? 1 : 0);
        result = 31 * result + (_isLastInFamily ? 1 : 0);
        result = 31 * result + (_isEnabled ? 1 : 0);
        result = 31 * result + (_isSubscribed ? 1 : 0);
        result = 31 * result + (_fromView != null ? _fromView.hashCode() : 0);
        return result;
    }
}
