/*
 * Keeps a singly linked list of Base values in which only the head node tracks the length, in
 * count. Methods that can change the head return the list's new head, so callers must go on using
 * the returned node. Positions are 1-based in nodeAt and removeAt, but 0-based in valueAt and
 * peekAt, which add one before the lookup.
 */
package velmevio;

/**
 * ListNode is a node in a singly-linked list.
 * Supports append, lookup, remove, and clear via its own methods.
 */
class ListNode {
    ListNode next;
    Base value;
    int count;

    public ListNode last() {
        ListNode n = this;
        while (n != null && n.next != null) n = n.next;
        return n;
    }

    public static ListNode append(ListNode list, Base item) {
        ListNode tail = null;
        if (list != null) {
            tail = list.last();
            if (tail == null) return null;
        }
        ListNode node = new ListNode();
        node.count = 0;
        node.value = item;
        node.next = null;
        if (tail != null) {
            // Only the head's count grows; appended nodes keep 0.
            list.count++;
            tail.next = node;
            return list;
        }
        node.count++;
        return node;
    }

    public ListNode nodeAt(int index) {
        if (index < 1) return null;
        ListNode n = this;
        for (int i = 1; i < index; i++) {
            n = n.next;
            if (n == null && i < index) return null;
        }
        return n;
    }

    public ListNode removeAt(int index) {
        if (index < 1) return this;
        if (index == 1) {
            ListNode target = nodeAt(index);
            ListNode next = target.next;
            // The new head takes over the length, so removing the first node of a 3-node list
            // leaves the second node with count 2.
            if (next != null) next.count = target.count - 1;
            count--;
            target.value = null;
            return next;
        }
        ListNode prev = nodeAt(index - 1);
        ListNode target = prev.next;
        ListNode next = target.next;
        count--;
        prev.next = next;
        target.value = null;
        return this;
    }

    public ListNode clear() {
        ListNode n = this;
        while (n != null) n = n.removeAt(1);
        return n;
    }

    public Base valueAt(int index) {
        ListNode node = nodeAt(index + 1);
        return node == null ? null : node.value;
    }

    public Base peekAt(int index) {
        ListNode node = nodeAt(index + 1);
        return node == null ? null : node.value;
    }

}
