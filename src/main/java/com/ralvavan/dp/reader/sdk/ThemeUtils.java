/*
 * Builds UserInterfaceService.Theme color sets in three ways: from two input colors, from an
 * Android theme's attributes with fixed fallbacks, or through Builder, which derives any color
 * left unset from the others. Derived colors come from AQColorUtils: the dark primary is the UI
 * background scaled to 0.8 luminosity, and secondary text is primary text scaled the same way. In
 * every path the navigation bar copies the dark primary. Builder's build and buildNoApply fill the
 * same fields, into a ThemeImplWithApply and a ThemeImplNoApply respectively, and its other two
 * build methods delegate to the static generators.
 */
package com.ralvavan.dp.reader.sdk;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.TypedValue;

import com.ralvavan.dp.reader.R;
import com.ralvavan.framework.utils.graphics.AQColorUtils;

public class ThemeUtils
{

    /**
     * Generate a {@link UserInterfaceService.Theme} from primary and accent color.
     *
     * @param vibrantColor
     * @param secondaryVibrantColor
     * @return a {@link UserInterfaceService.Theme}
     */
    @NonNull
    public static UserInterfaceService.Theme generateThemeFromColors(final
                                                    @ColorInt
                                                    int vibrantColor, final
                                                    @ColorInt
                                                    int secondaryVibrantColor)
    {
        // Scratch array handed to each AQColorUtils call below. The calls run one after another in
        // the initializer, each using it in turn.
        final float[] buffer = new float[3];

        // An anonymous subclass whose instance initializer sets the protected fields. It captures
        // vibrantColor, secondaryVibrantColor and buffer, which is why they are final.
        return new UserInterfaceServiceImpl.ThemeImplWithApply()
        {
            {
                _uiBackground = vibrantColor;
                // An opaque color only has its luminosity scaled by 0.8. A translucent one goes
                // through scaleLuminosityAndAlpha, which also passes 0.5f.
                _darkPrimary = AQColorUtils.isOpaque(vibrantColor)
                        ? AQColorUtils.scaleLuminosity(buffer, vibrantColor, 0.8f)
                        : AQColorUtils.scaleLuminosityAndAlpha(buffer, vibrantColor, 0.8f, 0.5f);
                _navigationBar = _darkPrimary;

                // Text is derived from the background rather than taken from the inputs. Icon and
                // divider then reuse the two text colors.
                _textPrimary = AQColorUtils.getVibrantColorFromBackground(buffer, vibrantColor);
                _textSecondary = AQColorUtils.scaleLuminosity(buffer, _textPrimary, 0.8f);

                // Fixed to black whatever the input colors are.
                _windowBackground = Color.BLACK;

                _accent = secondaryVibrantColor;

                _icon = _textPrimary;
                _divider = _textSecondary;
            }
        };
    }

    /**
     * Generate a {@link UserInterfaceService.Theme} from Android {@link android.R.attr} resources.
     *
     * @param androidTheme an Android theme with {@link android.R.attr} resources available.
     * @return a {@link UserInterfaceService.Theme}
     */
    @NonNull
    public static UserInterfaceService.Theme generateThemeFromAndroidTheme(Resources.Theme androidTheme)
    {
        final TypedValue typedValue = new TypedValue();
        // The array order fixes the indices read below (0 primary, 1 primary dark, 2 and 3 text, 4
        // accent, 5 window background), so reordering it breaks the mapping. typedValue is fresh,
        // so its data is 0, and a style id of 0 makes the attributes resolve from the theme alone.
        final TypedArray typedArray = androidTheme.obtainStyledAttributes(typedValue.data,
                new int[] {
                        R.attr.colorPrimary,
                        R.attr.colorPrimaryDark,
                        android.R.attr.textColorPrimary,
                        android.R.attr.textColorSecondary,
                        R.attr.colorAccent,
                        android.R.attr.windowBackground
                });

        UserInterfaceService.Theme finalTheme = new UserInterfaceServiceImpl.ThemeImplWithApply()
        {
            {
                // getColor returns the literal fallback when the theme does not define the
                // attribute.
                _uiBackground = typedArray.getColor(0, 0xFFE91E63);
                _darkPrimary = typedArray.getColor(1, 0xFFC2185B);
                _navigationBar = _darkPrimary;

                _textPrimary = typedArray.getColor(2, 0xFF212121);
                _textSecondary = typedArray.getColor(3, 0xFF727272);

                _windowBackground = typedArray.getColor(5, Color.BLACK);

                _accent = typedArray.getColor(4, 0xFF03A9F4);

                // Icon and divider ignore the Android theme and always use these fixed values.
                _icon = Color.WHITE;
                // This value has a full alpha byte, so as a ColorInt it is opaque.
                _divider = 0xFFB6B6B6;
            }
        };
        // The anonymous initializer has already read every value while the object was built above,
        // so recycling here is after all reads. Moving it before the construction would read a
        // recycled array.
        typedArray.recycle();
        return finalTheme;
    }

    public static class Builder
    {

        /**
         * Integer rather than int, so null marks a color that was never set and build falls back
         * to a derived or default value.
         */
        @ColorInt
        Integer mUIBackground;

        @ColorInt
        Integer mDarkPrimary;

        @ColorInt
        Integer mNavigationBar;

        @ColorInt
        Integer mWindowBackground;

        @ColorInt
        Integer mTextPrimary;

        @ColorInt
        Integer mTextSecondary;

        @ColorInt
        Integer mAccent;

        @ColorInt
        Integer mIcon;

        @ColorInt
        Integer mDivider;

        UserInterfaceService.Theme _theme;

        /**
         * Each setter returns this so calls can be chained, and setting a color again overwrites
         * the earlier value.
         */
        public Builder setWindowBackgroundColor(@ColorInt int color)
        {
            mWindowBackground = color;
            return this;
        }

        public Builder setUIBackgroundColor(@ColorInt int color)
        {
            mUIBackground = color;
            return this;
        }

        public Builder setTextSecondaryColor(@ColorInt int color)
        {
            mTextSecondary = color;
            return this;
        }

        public Builder setTextPrimaryColor(@ColorInt int color)
        {
            mTextPrimary = color;
            return this;
        }

        public Builder setAccentColor(@ColorInt int color)
        {
            mAccent = color;
            return this;
        }

        public Builder setDarkPrimaryColor(@ColorInt int color)
        {
            mDarkPrimary = color;
            return this;
        }

        public Builder setDividerColor(@ColorInt int color)
        {
            mDivider = color;
            return this;
        }

        public Builder setIconColor(@ColorInt int color)
        {
            mIcon = color;
            return this;
        }

        public UserInterfaceService.Theme build()
        {
            // Fields are filled in dependency order: background before dark primary, accent before
            // primary text, and primary text before secondary text and icon. Example: with only
            // setAccentColor(c), primary text and icon become c, secondary text and divider become
            // c at 0.8 luminosity, and both backgrounds are black.
            UserInterfaceServiceImpl.ThemeImplWithApply theme = new UserInterfaceServiceImpl.ThemeImplWithApply();

            final float[] buffer = new float[3];

            theme._uiBackground = mUIBackground != null ? mUIBackground : Color.BLACK;
            // Reads as: the set value, otherwise the opacity check picks which scaling of the UI
            // background to use.
            theme._darkPrimary = mDarkPrimary != null
                    ? mDarkPrimary
                    : AQColorUtils.isOpaque(theme._uiBackground)
                    ? AQColorUtils.scaleLuminosity(buffer, theme._uiBackground, 0.8f)
                    : AQColorUtils.scaleLuminosityAndAlpha(buffer, theme._uiBackground, 0.8f, 0.5f);
            theme._navigationBar = theme._darkPrimary;

            theme._windowBackground = mWindowBackground != null ? mWindowBackground : Color.BLACK;

            theme._accent = mAccent != null ? mAccent : Color.BLACK;
            // Unlike generateThemeFromColors, an unset primary text falls back to the accent
            // instead of being derived from the background.
            theme._textPrimary = mTextPrimary != null ? mTextPrimary : theme._accent;
            theme._textSecondary = mTextSecondary != null ? mTextSecondary : AQColorUtils.scaleLuminosity(buffer, theme._textPrimary, 0.8f);

            theme._icon = mIcon != null ? mIcon : theme._textPrimary;
            theme._divider = mDivider != null ? mDivider : theme._textSecondary;

            return theme;
        }

        /**
         * Same defaulting rules as build. The initializer reads the Builder's fields when this
         * method is called, so later setter calls do not affect the returned theme.
         */
        public UserInterfaceService.Theme buildNoApply()
        {
            final float[] buffer = new float[3];

            return new UserInterfaceServiceImpl.ThemeImplNoApply()
            {
                {
                    _uiBackground = mUIBackground != null ? mUIBackground : Color.BLACK;
                    _darkPrimary = mDarkPrimary != null
                            ? mDarkPrimary
                            : AQColorUtils.isOpaque(_uiBackground)
                            ? AQColorUtils.scaleLuminosity(buffer, _uiBackground, 0.8f)
                            : AQColorUtils.scaleLuminosityAndAlpha(buffer, _uiBackground, 0.8f, 0.5f);
                    _navigationBar = _darkPrimary;

                    _windowBackground = mWindowBackground != null ? mWindowBackground : Color.BLACK;

                    _accent = mAccent != null ? mAccent : Color.BLACK;

                    _textPrimary = mTextPrimary != null ? mTextPrimary : _accent;
                    _textSecondary = mTextSecondary != null ? mTextSecondary : AQColorUtils.scaleLuminosity(buffer, _textPrimary, 0.8f);

                    _icon = mIcon != null ? mIcon : _textPrimary;
                    _divider = mDivider != null ? mDivider : _textSecondary;
                }
            };
        }

        /**
         * Delegates to the static generator and ignores any colors already set on this Builder.
         */
        public UserInterfaceService.Theme buildFromColors(@ColorInt int primary, @ColorInt int secondary)
        {
            return generateThemeFromColors(primary, secondary);
        }

        /**
         * Likewise ignores the Builder's colors and reads everything from the given Android theme.
         */
        public UserInterfaceService.Theme buildFromTheme(Resources.Theme theme)
        {
            return generateThemeFromAndroidTheme(theme);
        }
    }
}
