/*
 * Combines selector evaluators so that all of them (And) or any of them (Or) must match.
 * recalculate stores the count, the total cost and a copy of the list sorted by ascending cost,
 * and matches works through that sorted copy, so cheaper checks run first and can end the search
 * early. Any change to the evaluators list must be followed by recalculate, as replaceLast and
 * addEvaluator both do; otherwise count, cost and the sorted copy no longer match the list.
 */
package app.selector;

import app.text.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.jsoup.nodes.Element;

public abstract class CombiningEvaluator extends Evaluator {
    public final ArrayList<Evaluator> evaluators;
    public final ArrayList<Evaluator> sortedEvaluators;
    public int count = 0;
    public int cost = 0;

    public static final Comparator costComparator = (Comparator<Evaluator>) (left, right) ->
            compareCost(left, right);

    public static int compareCost(Evaluator left, Evaluator right) {
        // A negative result puts the left evaluator first; for example, costs 1 and 5 give -4, so
        // the cost-1 evaluator is tried first.
        return left.cost() - right.cost();
    }

    @Override
    public int cost() {
        return cost; // precalculated on recalculate()
    }

    public CombiningEvaluator() {
        this.evaluators = new ArrayList<>();
        this.sortedEvaluators = new ArrayList<>();
    }

    public CombiningEvaluator(Collection<Evaluator> evaluators) {
        this();
        this.evaluators.addAll(evaluators);
        recalculate();
    }

    @Override
    public void reset() {
        for (Evaluator e : evaluators)
            e.reset();
        super.reset();
    }

    public void replaceLast(Evaluator e) {
        // count comes from the last recalculate, and it must be at least 1 or the index -1 makes
        // ArrayList.set throw.
        evaluators.set(count - 1, e);
        recalculate();
    }

    public Evaluator last() {
        if (count > 0)
            return evaluators.get(count - 1);
        // An empty combination has no last evaluator.
        return null;
    }

    public void recalculate() {
        count = evaluators.size();

        // precalculate the overall sum of evaluator costs
        cost = 0;
        for (Evaluator e : evaluators)
            cost += e.cost();

        // create a list sorted by cost
        sortedEvaluators.clear();
        sortedEvaluators.addAll(evaluators);
        // Collections.sort is stable, so evaluators with equal cost keep the order they were added
        // in.
        Collections.sort(sortedEvaluators, costComparator); // sorts ascending
    }

    public static final class And extends CombiningEvaluator {

        public And(Evaluator... evaluators) {
            this(Arrays.asList(evaluators));
        }

        public And(Collection<Evaluator> evaluators) {
            super(evaluators);
        }

        @Override
        public boolean matches(Element root, Element node) {
            // The loop stops at the first evaluator that fails; with no evaluators, the method
            // falls through and returns true.
            for (int i = 0; i < count; i++) {
                Evaluator s = sortedEvaluators.get(i);
                if (!s.matches(root, node))
                    return false;
            }
            return true;
        }

        @Override
        public String toString() {
            // Joining with no separator rebuilds a compound selector; for example, "div" and ".a"
            // give "div.a".
            return Strings.join(evaluators, "");
        }
    }

    public static final class Or extends CombiningEvaluator {

        public Or(Evaluator... evaluators) {
            this(Arrays.asList(evaluators));
        }

        public Or(Collection<Evaluator> evaluators) {
            super();
            if (count > 1)
                this.evaluators.add(new And(evaluators));
            else
                this.evaluators.addAll(evaluators);
            // This refreshes count, cost and the sorted copy from whatever was just added to the
            // list.
            recalculate();
        }

        /**
         * With no evaluators, count is 0 and matches returns false until addEvaluator is called.
         */
        public Or() {
            super();
        }

        @Override
        public boolean matches(Element root, Element node) {
            // The loop stops at the first evaluator that matches, trying the cheapest ones first.
            for (int i = 0; i < count; i++) {
                Evaluator s = sortedEvaluators.get(i);
                if (s.matches(root, node))
                    return true;
            }
            return false;
        }

        public void addEvaluator(Evaluator evaluator) {
            evaluators.add(evaluator);
            recalculate();
        }

        @Override
        public String toString() {
            return Strings.join(evaluators, ", ");
        }

    }
}
