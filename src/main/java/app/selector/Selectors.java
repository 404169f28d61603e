/*
 * Runs an evaluator over the root element's stream after calling reset, which clears any state
 * left from earlier runs. findElement returns the first match or null, and filterElements collects
 * every match into Elements.
 */
package app.selector;

import java.util.stream.Collectors;

import org.jsoup.nodes.Element;

public abstract class Selectors {

    public static Element findElement(Evaluator query, Element root) {
        query.reset();
        return root.stream()
                .filter(query.asPredicate(root))
                .findFirst()
                .orElse(null);
    }

    public static Elements filterElements(Evaluator query, Element root) {
        query.reset();
        return root.stream()
                .filter(query.asPredicate(root))
                .collect(Collectors.toCollection(Elements::new));
    }

}
