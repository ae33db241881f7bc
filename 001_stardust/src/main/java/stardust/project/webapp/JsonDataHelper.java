/*
 * Turns a product ConfigJson and a HelpToc into JSON text, both through one Gson that
 * ProductCompiler.createPreparedGson builds. ConfigJson serializes itself with that instance,
 * while the TOC goes straight through Gson.toJson.
 */
package stardust.project.webapp;

import com.google.gson.Gson;

import nebula.core.compiler.ProductCompiler;
import nebula.core.config.product.ConfigJson;
import nebula.core.config.toc.HelpToc;

import org.jetbrains.annotations.NotNull;

/**
 * Serializes product config and TOC data into JSON
 */
public class JsonDataHelper
{
    /**
     * Despite the constant-style name this is an instance field, so each helper builds its own
     * Gson.
     */
    private final Gson GSON = configureSerializer();

    @NotNull
    public String toJsonText(@NotNull ConfigJson configJson)
    {
        return configJson.toJsonString(GSON);
    }

    @NotNull
    public String toJsonText(@NotNull HelpToc helpToc)
    {
        return GSON.toJson(helpToc);
    }

    private static Gson configureSerializer()
    {
        return ProductCompiler.createPreparedGson();
    }
}
