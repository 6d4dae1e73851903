// Stand-in of the host platform, written from the plug-ins' calls: reads the condition of DataSet.where.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.orm.query.QFilter;

/**
 * A condition such as "category like headfilterparam0" or "purstrategy in purstrategyparam and enable = '1'".
 * <p>
 * expr := and ("or" and)* ; and := unary ("and" unary)* ; unary := "not" unary | "(" expr ")" | comparison ;
 * comparison := operand op operand | operand ["not"] "in" (operand | "(" operand, ... ")") | operand "is" ["not"] "null".
 * op is = == != <> > >= < <= like, not like, ftlike, match; compared as QFilter compares. An operand is a
 * parameter of the map, else a column, else a literal ('text', number, null, true, false).
 */
final class WhereExpression {
    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(?:('(?:[^']|'')*')|(\\d+(?:\\.\\d+)?)|([A-Za-z_][A-Za-z0-9_.]*)|(>=|<=|!=|<>|==|[=<>(),-]))");

    private final List<String> tokens = new ArrayList<>();
    private final Map<String, Object> params;
    private final RowMeta meta;
    private int pos;

    private WhereExpression(String text, Map<String, Object> params, RowMeta meta) {
        this.params = params == null ? Collections.emptyMap() : params;
        this.meta = meta;
        Matcher m = TOKEN.matcher(text);
        int at = 0;
        while (at < text.length()) {
            if (text.substring(at).trim().isEmpty()) {
                break;
            }
            if (!m.find(at) || m.start() != at) {
                throw new IllegalArgumentException("Cannot read where expression at " + at + ": " + text);
            }
            tokens.add(m.group().trim());
            at = m.end();
        }
    }

    static Predicate<Row> parse(String text, Map<String, Object> params, RowMeta meta) {
        WhereExpression p = new WhereExpression(text, params, meta);
        Predicate<Row> result = p.or();
        if (p.pos < p.tokens.size()) {
            throw new IllegalArgumentException("Unexpected '" + p.tokens.get(p.pos) + "' in where expression: " + text);
        }
        return result;
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : "";
    }

    private boolean accept(String word) {
        if (peek().equalsIgnoreCase(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String word) {
        if (!accept(word)) {
            throw new IllegalArgumentException("Expected '" + word + "' but found '" + peek() + "' in where expression");
        }
    }

    private Predicate<Row> or() {
        Predicate<Row> left = and();
        while (accept("or")) {
            left = left.or(and());
        }
        return left;
    }

    private Predicate<Row> and() {
        Predicate<Row> left = unary();
        while (accept("and")) {
            left = left.and(unary());
        }
        return left;
    }

    private Predicate<Row> unary() {
        if (accept("not")) {
            return unary().negate();
        }
        if (accept("(")) {
            Predicate<Row> inner = or();
            expect(")");
            return inner;
        }
        return comparison();
    }

    private Predicate<Row> comparison() {
        Function<Row, Object> left = operand();
        String cp;
        if (accept("is")) {
            cp = accept("not") ? "is not null" : "is null";
            expect("null");
            return compare(left, row -> null, cp);
        }
        boolean not = accept("not");
        String op = peek().toLowerCase();
        switch (op) {
            case "in":
            case "like":
                cp = not ? "not " + op : op;
                break;
            case "ftlike":
            case "match":
            case "=":
            case "!=":
            case ">":
            case ">=":
            case "<":
            case "<=":
                cp = op;
                break;
            case "==":
                cp = "=";
                break;
            case "<>":
                cp = "!=";
                break;
            default:
                throw new IllegalArgumentException("Expected a compare operator but found '" + peek() + "' in where expression");
        }
        if (not && !cp.startsWith("not ")) {
            throw new IllegalArgumentException("'not' cannot go before " + op);
        }
        pos++;
        Function<Row, Object> right = cp.endsWith("in") && "(".equals(peek()) ? list() : operand();
        return compare(left, right, cp);
    }

    private static Predicate<Row> compare(Function<Row, Object> left, Function<Row, Object> right, String cp) {
        return row -> {
            Object l = left.apply(row);
            return new QFilter("value", cp, right.apply(row)).test(path -> Collections.singletonList(l));
        };
    }

    private Function<Row, Object> list() {
        expect("(");
        List<Function<Row, Object>> items = new ArrayList<>();
        if (!accept(")")) {
            do {
                items.add(operand());
            } while (accept(","));
            expect(")");
        }
        return row -> {
            List<Object> values = new ArrayList<>();
            for (Function<Row, Object> item : items) {
                values.add(item.apply(row));
            }
            return values;
        };
    }

    private Function<Row, Object> operand() {
        String t = peek();
        if (t.isEmpty()) {
            throw new IllegalArgumentException("Where expression ends too early");
        }
        pos++;
        if (t.startsWith("'")) {
            String text = t.substring(1, t.length() - 1).replace("''", "'");
            return row -> text;
        }
        if ("-".equals(t) && Character.isDigit(peek().isEmpty() ? ' ' : peek().charAt(0))) {
            Object n = number("-" + tokens.get(pos++));
            return row -> n;
        }
        if (Character.isDigit(t.charAt(0))) {
            Object n = number(t);
            return row -> n;
        }
        if (params.containsKey(t)) {
            Object v = params.get(t);
            return row -> v;
        }
        if (Character.isLetter(t.charAt(0)) || t.charAt(0) == '_') {
            int index = meta.getFieldIndex(t);
            if (index >= 0) {
                return row -> row.get(index);
            }
            switch (t.toLowerCase()) {
                case "null":
                    return row -> null;
                case "true":
                    return row -> Boolean.TRUE;
                case "false":
                    return row -> Boolean.FALSE;
                default:
                    throw new IllegalArgumentException("No column or parameter " + t + " in " + meta);
            }
        }
        throw new IllegalArgumentException("Unexpected '" + t + "' in where expression");
    }

    private static Object number(String text) {
        return text.contains(".") ? new BigDecimal(text) : (Object) Long.parseLong(text);
    }
}
