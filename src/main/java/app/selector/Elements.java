/*
 * Holds a list of jsoup elements in which removing or replacing an entry also changes the document
 * tree. remove and clear detach the elements from their parents, and set puts the new element in
 * the old one's place in the tree. remove(Object) and removeAll both end in remove(int).
 */
package app.selector;

import app.text.Strings;
import app.validation.Validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.jsoup.nodes.Element;

public class Elements extends ArrayList<Element> {

    public Elements detachAll() {
        for (Element element : this) {
            // Each element is detached from the tree but stays in this list.
            element.remove();
        }
        return this;
    }


    public Element setElement(int index, Element element) {
        Validate.notNull(element);
        Element old = super.set(index, element);
        // The new element takes the old one's position in the document as well as in the list.
        old.replaceWith(element);
        return old;
    }


    @Override
    public Element remove(int index) {
        Element el = super.remove(index);
        el.remove();
        return el;
    }


    @Override
    public boolean remove(Object o) {
        int index = super.indexOf(o);
        // If the object is not in the list, nothing changes in the list or in the tree.
        if (index == -1) return false;
        remove(index);
        return true;
    }


    @Override
    public void clear() {
        // The elements are detached first, while the list still holds them; after super.clear()
        // they could no longer be reached.
        detachAll();
        super.clear();
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean result = false;
        for (Object e : c) {
            // Each entry of c removes at most its first occurrence in this list, and one
            // successful removal is enough to make the result true.
            result |= remove(e);
        }
        return result;
    }

    @Override
    public boolean removeIf(Predicate<? super Element> filter) {
        // removeIf and retainAll remove matching entries one at a time through this list's
        // iterator instead of using ArrayList's bulk removal.
        Iterator<Element> each = this.iterator();
        boolean modified = false;
        while (each.hasNext()) {
            if (filter.test(each.next())) {
                each.remove();
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public void replaceAll(UnaryOperator<Element> operator) {
        for (int i = 0; i < size(); i++) {
            // Each result goes through setElement, so it replaces the current element in the tree
            // as well as in the list.
            setElement(i, operator.apply(get(i)));
        }
    }


    @Override
    public Elements clone() {
        Elements clone = new Elements(size());
        // Each element is cloned rather than shared, so the new list holds copies of the
        // originals.
        for (Element e : this)
            clone.add(e.clone());
        return clone;
    }

    public Elements() { }

    public Elements(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public Element set(int index, Element element) {
        return setElement(index, element);
    }

    @Override
    public String toString() {
        return html();
    }

    public String html() {
        StringBuilder builder = Strings.builder();
        for (Element element : this) {
            // A newline goes between elements but not before the first one; for example, two
            // elements give "<p>a</p>\n<p>b</p>".
            if (builder.length() != 0)
                builder.append("\n");
            builder.append(element.outerHtml());
        }
        return Strings.finish(builder);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        Iterator<Element> each = this.iterator();
        boolean modified = false;
        while (each.hasNext()) {
            if (!c.contains(each.next())) {
                each.remove();
                modified = true;
            }
        }
        return modified;
    }

}
