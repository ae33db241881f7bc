package nebula.core.exceptions;

import com.intellij.openapi.util.Pair;

import java.util.List;

/**
 * circular dependencies found for modules within a help solution
 */
public class HelpSolutionCircularModuleDependenciesException extends Throwable {
    /**
     * all found circular dependencies
     */
    private final List<Pair<String, String>> circularDependencies;

    /**
     * @return all found circular dependencies between modules
     */
    public List<Pair<String, String>> getCircularDependencies() {
        return circularDependencies;
    }

    /**
     * @param circularDependencies
     *            all found circular dependencies between modules
     */
    public HelpSolutionCircularModuleDependenciesException(List<Pair<String, String>> circularDependencies) {
        // the list is stored as given, so later changes by the caller show up here. Each pair
        // names two modules in a circular dependency.
        this.circularDependencies = circularDependencies;
    }
}
