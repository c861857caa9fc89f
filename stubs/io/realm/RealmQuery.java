// Stand-in for Realm Java's io.realm.RealmQuery over the in-memory store of Realm.java. Conditions
// name a field declared in the model (or a superclass) and read it by reflection; they are all
// joined with AND, as Realm does by default. Only the conditions the app calls are here.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RealmQuery<E extends RealmObject> {
    private static final Map<String, Field> fields = new ConcurrentHashMap<>();

    interface Condition {
        boolean matches(Object row);
    }

    final Realm.Store store;
    final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();
    private final List<Comparator<Object>> sorts = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        Field field = field(fieldName);
        conditions.add(row -> {
            Object v = read(field, row);
            if (v == null || value == null) {
                return v == value;
            }
            // Realm rejects a String condition on a field that is not a string; here any field is
            // compared through its toString, so a number field matches its decimal text.
            return casing == Case.INSENSITIVE ? v.toString().equalsIgnoreCase(value) : v.toString().equals(value);
        });
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        Field field = field(fieldName);
        conditions.add(row -> value == null ? read(field, row) == null : value.equals(read(field, row)));
        return this;
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        Field field = field(fieldName);
        List<String> wanted = Arrays.asList(values);
        conditions.add(row -> {
            Object v = read(field, row);
            return v != null && wanted.contains(v.toString());
        });
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        Field field = field(fieldName);
        String needle = casing == Case.INSENSITIVE ? value.toLowerCase(Locale.ROOT) : value;
        conditions.add(row -> {
            Object v = read(field, row);
            if (v == null) {
                return false;
            }
            String text = casing == Case.INSENSITIVE ? v.toString().toLowerCase(Locale.ROOT) : v.toString();
            return text.contains(needle);
        });
        return this;
    }

    /**
     * Both ends are included, as in Realm.
     */
    public RealmQuery<E> between(String fieldName, long from, long to) {
        Field field = field(fieldName);
        conditions.add(row -> {
            Object v = read(field, row);
            // Realm rejects a numeric condition on a field that is not numeric; here, as in the
            // two conditions below, such a field simply matches no row.
            return v instanceof Number && ((Number) v).longValue() >= from && ((Number) v).longValue() <= to;
        });
        return this;
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        Field field = field(fieldName);
        conditions.add(row -> {
            Object v = read(field, row);
            return v instanceof Number && ((Number) v).longValue() <= value;
        });
        return this;
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        Field field = field(fieldName);
        conditions.add(row -> {
            Object v = read(field, row);
            return v instanceof Number && ((Number) v).longValue() > value;
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /**
     * Nulls come first in ascending order. Strings compare ignoring case first. Later sort calls
     * break ties of earlier ones; equal rows keep their stored order.
     */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = field(fieldName);
        Comparator<Object> comparator = (a, b) -> compareValues(read(field, a), read(field, b));
        sorts.add(sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, clazz, new ArrayList<>(conditions), new ArrayList<>(sorts));
    }

    public E findFirst() {
        List<E> rows = evaluate(store, clazz, conditions, sorts);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static <E> List<E> evaluate(Realm.Store store, Class<E> clazz, List<Condition> conditions, List<Comparator<Object>> sorts) {
        List<E> rows = new ArrayList<>();
        for (Object row : store.readTable(clazz)) {
            boolean match = true;
            for (Condition condition : conditions) {
                if (!condition.matches(row)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                rows.add(clazz.cast(row));
            }
        }
        if (!sorts.isEmpty()) {
            Collections.sort(rows, (a, b) -> {
                for (Comparator<Object> sort : sorts) {
                    int result = sort.compare(a, b);
                    if (result != 0) {
                        return result;
                    }
                }
                return 0;
            });
        }
        return rows;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            int result = ((String) a).compareToIgnoreCase((String) b);
            return result != 0 ? result : ((String) a).compareTo((String) b);
        }
        return ((Comparable) a).compareTo(b);
    }

    private Field field(String fieldName) {
        String key = clazz.getName() + "#" + fieldName;
        Field field = fields.get(key);
        if (field == null) {
            for (Class<?> c = clazz; c != null && field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(fieldName);
                } catch (NoSuchFieldException ignored) {
                }
            }
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
            }
            field.setAccessible(true);
            fields.put(key, field);
        }
        return field;
    }

    private static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
