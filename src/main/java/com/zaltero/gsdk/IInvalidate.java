package com.zaltero.gsdk;

/**
 * The area-to-redraw callback handed to {@link com.zaltero.gsdk.psi.PSI#invalidateRect}; the native
 * library calls it back, no Java code does.
 */
public interface IInvalidate {
}
