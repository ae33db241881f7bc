/*
 * Maps the keymaps mode attribute to a ProductsSource.KeymapsMode constant and back, with PROVIDED
 * standing in for an absent value on both sides.
 */
package stardust.project.dom.converters.project.descriptor;

import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;

import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.descriptor.ProductsSource;

public class KeymapsModeConverter extends Converter<ProductsSource.KeymapsMode> {
    @Nullable
    @Override
    public ProductsSource.KeymapsMode fromString(@Nullable String s, ConvertContext convertContext) {
        // A missing value defaults to PROVIDED. Matching ignores case, and an unknown name
        // yields null.
        if (s == null) {
            return ProductsSource.KeymapsMode.PROVIDED;
        }
        try {
            // Upper-casing first lets both provided and Provided match the constant PROVIDED.
            return ProductsSource.KeymapsMode.valueOf(s.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Nullable
    @Override
    public String toString(@Nullable ProductsSource.KeymapsMode keymapsMode, ConvertContext convertContext) {
        // Writing mirrors reading: a null mode is written as PROVIDED, and any other mode is
        // written by its constant name in upper case.
        return keymapsMode == null ?  ProductsSource.KeymapsMode.PROVIDED.name() :
                keymapsMode.name().toUpperCase();
    }
}
