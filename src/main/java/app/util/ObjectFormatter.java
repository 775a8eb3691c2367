/*
 * Turns any object into indented lines of text, mainly through describeObject. formatValue renders
 * one value on a single line (null, boxed primitives, strings and byte arrays, the last shaped by
 * a format annotation class) and returns null for anything else, which tells describeObject to
 * expand the value. describeObject prints maps as JSON, iterables and arrays element by element,
 * and other objects by a reflective field walk that puts flat fields in a header and recurses into
 * the rest. prefixLines adds labels and two-space indentation at each level, and toDisplayText
 * joins the lines with CRLF.
 */
package app.util;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import annotation.Described;
import annotation.ExcludeField;
import annotation.GbkText;
import annotation.HexFormat;
import annotation.Hidden;
import annotation.Internal;
import annotation.IpAddress;
import annotation.Ipv6Address;
import annotation.UnixTimestamp;
import annotation.UseToString;
import annotation.Utf8Text;
import app.log.Log2;
import app.text.PathUtils;

public abstract class ObjectFormatter {
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // Chinese numeral units and their values
    public static final Object[] CHINESE_NUMBER_UNITS;

    static {
        new SimpleDateFormat("yyyyMMddHHmmss");
        new SimpleDateFormat("yyyy-MM-dd");
        new SimpleDateFormat("yyyyMMdd");
        CHINESE_NUMBER_UNITS = new Object[]{"万", 10000, "千", 1000, "百", 100, "十", 10, "亿", 100000000L};
    }

    /**
     * Gives "" when separator is absent; ("a.b.UserItem", ".") gives "UserItem", as used for tag
     * names below.
     */
    public static String substringAfterLast(String str, String separator) {
        int lastIndexOf = str.lastIndexOf(separator);
        return lastIndexOf == -1 ? "" : str.substring(separator.length() + lastIndexOf);
    }

    /**
     * Gives the whole string when separator is absent; ("Outer$Inner", "$") gives "Outer".
     */
    public static String substringBeforeLast(String str, String separator) {
        int lastIndexOf = str.lastIndexOf(separator);
        return lastIndexOf != -1 ? str.substring(0, lastIndexOf) : str;
    }

    /**
     * Unlike substringAfterLast, gives the whole string, not "", when separator is absent.
     */
    public static String substringAfterFirst(String str, String separator) {
        int indexOf = str.indexOf(separator);
        return indexOf != -1 ? str.substring(separator.length() + indexOf) : str;
    }

    /**
     * chars is a set of characters, not a suffix. For example ("ab\r\r", "\r") gives "ab".
     */
    public static String trimTrailingChars(String value, String chars) {
        while (value.length() > 0 && chars.contains(value.substring(value.length() - 1))) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * Adds leading zeros up to four characters: "201" becomes "0201"; longer strings stay
     * unchanged.
     */
    public static String padToFourDigits(String value) {
        while (value.length() < 4) {
            value = "0".concat(value);
        }
        return value;
    }

    /**
     * The separator goes between items only: ["a", "b"] with ", " gives "a, b", and an empty list
     * gives "".
     */
    public static String joinList(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        int size = list.size();
        Iterator<String> it = list.iterator();
        for (int i = 0; it.hasNext(); i++) {
            sb.append(it.next().toString());
            if (i != size - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * True at the first null or empty string; with no arguments it is false, and isNotEmpty(null)
     * is false.
     */
    public static boolean isAnyEmpty(String... strArr) {
        for (int i = 0; i < strArr.length; i++) {
            if (strArr[i] == null || strArr[i].isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotEmpty(String value) {
        return !isAnyEmpty(value);
    }

    /**
     * A null or empty charset means UTF-8; an unknown charset name is logged and gives null.
     */
    public static String decodeBytes(byte[] bytes, String charset) {
        int length = bytes.length;
        String text = null;
        try {
            String charsetName = isAnyEmpty(charset) ? "utf-8" : charset;
            text = new String(bytes, 0, length, charsetName);
        } catch (Exception e) {
            Log2.error("d", e);
        }
        return text;
    }

    /**
     * Reads only the first four bytes, which must exist. Masking with 0xff makes them unsigned, so
     * (byte) 0xC0 prints as 192, not -64.
     */
    public static String toIpv4String(byte[] bytes) {
        String result = "";
        for (int i = 0; i < 4; i++) {
            result = result + (bytes[i] & 0xff);
            if (i != 3) {
                result = PathUtils.concat(result, ".");
            }
        }
        return result;
    }

    /**
     * Gives "null" for null, one line for boxed primitives, strings, other CharSequences and
     * byte[], and null for anything else, which describeObject takes as the sign to expand the
     * value. format is an annotation class, or null or Object.class for none.
     */
    public static String formatValue(Object obj, Class<?> format) {
        if (obj == null) {
            return "null";
        }
        Class<?> type = obj.getClass();
        // Primitive values arrive boxed, so obj.getClass() is always a wrapper class or String
        // here.
        if (ReflectionUtils.SIMPLE_TYPES.contains(type)) {
            if (HexFormat.class.equals(format) && ReflectionUtils.isAssignableToAny(type, Number.class)) {
                // Integer 10 gives "0x0a" and 255 gives "0xff"; negative values print in two's
                // complement, so Integer -1 gives "0xffffffff".
                return "0x" + String.format("%02X", obj).toLowerCase();
            }
            if (UnixTimestamp.class.equals(format) && ReflectionUtils.isAssignableToAny(type, Number.class)) {
                // The number counts seconds since the epoch and is formatted in the default time
                // zone. Only integral values parse: a Float or Double prints with a decimal point,
                // such as "1.5", and parseLong then throws NumberFormatException.
                long seconds = Long.parseLong(obj.toString());
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000L));
            }
            if (double.class.equals(type) || Double.class.equals(type)) {
                double doubleValue = (Double) obj;
                // BigDecimal(double) prints the exact binary value, so 0.1 becomes
                // 0.1000000000000000055511151231257827021181583404541015625. NaN and the
                // infinities have no BigDecimal and print as they are.
                if (Double.isNaN(doubleValue) || Double.isInfinite(doubleValue)) {
                    return obj.toString();
                }
                return new BigDecimal(doubleValue).toString();
            }
            if (float.class.equals(type) || Float.class.equals(type)) {
                float floatValue = (Float) obj;
                if (Float.isNaN(floatValue) || Float.isInfinite(floatValue)) {
                    return obj.toString();
                }
                // The float widens to double exactly, so 0.1f prints as
                // 0.100000001490116119384765625.
                return new BigDecimal(floatValue).toString();
            }
            return obj.toString();
        }
        if (obj instanceof CharSequence) {
            return obj.toString();
        }
        // Anything else, Byte[] and other arrays included, returns null here.
        if (!(obj instanceof byte[])) {
            return null;
        }
        if (Utf8Text.class.equals(format)) {
            return decodeBytes((byte[]) obj, "utf-8");
        }
        if (GbkText.class.equals(format)) {
            return decodeBytes((byte[]) obj, "gbk");
        }
        // Only the first four bytes are used.
        if (IpAddress.class.equals(format)) {
            return toIpv4String((byte[]) obj);
        }
        if (Ipv6Address.class.equals(format)) {
            // Needs at least 16 bytes.
            byte[] bytes = (byte[]) obj;
            String address = "";
            // Eight 16-bit groups with leading zeros stripped
            for (int offset = 0; offset < 16; offset += 2) {
                // For a Byte, %02X prints the unsigned value, so (byte) 0xDB gives "DB". Stripping
                // zeros then turns "0DB8" into "DB8" and an all-zero group into "", which is what
                // makes consecutive colons.
                String group = String.format("%02X", Byte.valueOf(bytes[offset]))
                        .concat(String.format("%02X", Byte.valueOf(bytes[offset + 1])));
                while (group.length() > 0 && "0".contains(group.substring(0, 1))) {
                    group = group.substring(1);
                }
                address = PathUtils.concat(address, group);
                if (offset != 14) {
                    address = PathUtils.concat(address, ":");
                }
            }
            // Measures the longest stretch of consecutive colons; each empty group adds one more
            // colon to a stretch. The outer colons make a run of n empty groups n + 1 colons long
            // at the ends too.
            address = ":" + address + ":";
            int longestRun = 0;
            int run = 0;
            for (int index = 0; index < address.length(); index++) {
                if (address.charAt(index) == ':') {
                    if (++run > longestRun) {
                        longestRun = run;
                    }
                } else {
                    run = 0;
                }
            }
            // Collapse the longest run of empty groups into "::" and write the other empty groups as 0
            if (longestRun > 2) {
                StringBuilder colons = new StringBuilder();
                while (colons.length() < longestRun) {
                    colons.append(':');
                }
                // "_" never occurs in hex digits or colons, so it safely marks the first such run.
                // ":2001:DB8:::::1:2:" becomes ":2001:DB8_1:2:" here and "2001:DB8::1:2" at the end.
                int start = address.indexOf(colons.toString());
                address = address.substring(0, start) + "_" + address.substring(start + longestRun);
            }
            do {
                // replace works left to right without overlap, so ":::" becomes ":0::" in one
                // pass; the loop repeats until no "::" is left.
                address = address.replace("::", ":0:");
            } while (address.contains("::"));
            address = address.replace("_", "::");
            // Drop the outer colons unless they are part of the "::"
            if (!address.startsWith("::")) {
                address = address.substring(1);
            }
            if (!address.endsWith("::")) {
                address = address.substring(0, address.length() - 1);
            }
            // IPv4-mapped address: render the last two groups in dotted decimal form
            if (address.startsWith("::FFFF:")) {
                String[] split = substringAfterFirst(address, "::FFFF:").split("\\:", -1);
                split[0] = padToFourDigits(split[0]);
                split[1] = padToFourDigits(split[1]);
                String hex = split[0] + split[1];
                if (hex.startsWith("0x")) {
                    hex = hex.substring(2);
                }
                int count = hex.length() / 2;
                byte[] ipv4 = new byte[count];
                for (int index = 0; index < count; index++) {
                    ipv4[index] = (byte) Integer.parseInt(hex.substring(index * 2, (index + 1) * 2), 16);
                }
                address = toIpv4String(ipv4);
            }
            return address;
        }
        // Any other byte[] becomes lowercase hex: {0x01, (byte) 0xAB} gives "0x01ab", and an empty
        // array gives "0x".
        StringBuilder builder = new StringBuilder("0x");
        String hex = "";
        for (byte b : (byte[]) obj) {
            String hexString = Integer.toHexString(b & 255);
            if (hexString.length() == 1) {
                hexString = "0".concat(hexString);
            }
            hex = hex + hexString.toUpperCase();
        }
        return builder.append(hex.toLowerCase()).toString();
    }

    /**
     * When tryFlat is true, flat values return as one line first. When tryFlat is false, obj must
     * not be null; field values passed with false are never null.
     */
    public static List<String> describeObject(String prefix, Object obj, boolean tryFlat) {
        Field field;
        Object fieldValue;
        if (tryFlat) {
            // Object.class matches no format annotation, so values get their plain rendering. A
            // flat result is returned without the prefix.
            String flat = formatValue(obj, Object.class);
            if (flat != null) {
                return Arrays.asList(flat);
            }
        }
        // The class-level annotation replaces the whole walk with toString, one line per text
        // line; trailing "\r" is removed so "\r\n" breaks split cleanly.
        if (obj.getClass().isAnnotationPresent(UseToString.class)) {
            String[] split = obj.toString().split("\n");
            for (int i = 0; i < split.length; i++) {
                split[i] = trimTrailingChars(split[i], "\r");
            }
            return prefixLines(prefix, Arrays.asList(split));
        }
        ArrayList<String> childLines = new ArrayList<>();
        if (obj instanceof Map) {
            // A map is never walked; it becomes one JSON line from fastjson.
            childLines.add(JSON.toJSONString((Map) obj));
            return prefixLines(prefix, childLines);
        } else if (obj instanceof Iterable) {
            Iterable<?> iterable = (Iterable<?>) obj;
            // it is a second iterator started before the scan, so once a non-simple element is
            // found the expansion restarts at the first element, labelling each with its index
            // from 0. The iterable is therefore traversed twice and must allow that.
            Iterator<?> it = iterable.iterator();
            int index = 0;
            if (ReflectionUtils.isAssignableToAny(obj.getClass(), Iterable.class)) {
                // Expand element by element once a non-simple element is found
                for (Object next : iterable) {
                    if (next != null && !ReflectionUtils.SIMPLE_TYPES.contains(next.getClass())) {
                        while (it.hasNext()) {
                            childLines.addAll(describeObject(String.valueOf(index), it.next(), true));
                            index++;
                        }
                        return prefixLines(prefix, childLines);
                    }
                }
            }
            // When every element is null, a boxed primitive or a String, the iterable stays one
            // line from its own toString.
            return prefixLines(prefix, Arrays.asList(obj.toString()));
        } else if (obj.getClass().isArray()) {
            // Simple arrays print on one line, each element through toDisplayText: int[]{1, 2}
            // gives "[1, 2]".
            if (ReflectionUtils.SIMPLE_ARRAY_TYPES.contains(obj.getClass())) {
                int length = Array.getLength(obj);
                String[] items = new String[length];
                for (int i = 0; i < Array.getLength(obj); i++) {
                    items[i] = toDisplayText(Array.get(obj, i));
                }
                StringBuilder sb = new StringBuilder("[");
                StringBuilder joined = new StringBuilder();
                if (length > 0) {
                    joined.append(items[0]);
                    for (int i = 1; i < length; i++) {
                        joined.append(", ");
                        joined.append(items[i]);
                    }
                }
                sb.append(joined.toString());
                sb.append("]");
                return prefixLines(prefix, Arrays.asList(sb.toString()));
            }
            for (int i = 0; i < Array.getLength(obj); i++) {
                Object element = Array.get(obj, i);
                // Null elements print as "null" through the flat path; labels come from the index
                // i.
                childLines.addAll(describeObject(String.valueOf(i), element, true));
            }
            return prefixLines(prefix, childLines);
        } else {
            // Superclass fields come first; static and final fields, and those marked
            // ExcludeField, Hidden or Internal, are left out.
            ArrayList<Field> allFields = ReflectionUtils.getAllFields(obj.getClass());
            ArrayList<Field> fields = new ArrayList<>();
            for (Field candidate : allFields) {
                int modifiers = candidate.getModifiers();
                boolean staticOrFinal = Modifier.isStatic(modifiers);
                if (!staticOrFinal) {
                    staticOrFinal = Modifier.isFinal(modifiers);
                }
                if (!staticOrFinal && !candidate.isAnnotationPresent(ExcludeField.class)) {
                    fields.add(candidate);
                }
            }
            Iterator<Field> iterator = fields.iterator();
            while (iterator.hasNext()) {
                Field candidate = iterator.next();
                if (candidate.isAnnotationPresent(Hidden.class) || candidate.isAnnotationPresent(Internal.class)) {
                    iterator.remove();
                }
            }
            ArrayList<String> lines = new ArrayList<>();
            ArrayList<String> fieldTexts = new ArrayList<>();
            LinkedHashMap<String, Object> nestedValues = new LinkedHashMap<>();
            for (Field current : fields) {
                try {
                    // A field that cannot be read counts as null and, like a null value, is left
                    // out.
                    current.setAccessible(true);
                    field = current;
                    fieldValue = current.get(obj);
                } catch (Exception e) {
                    field = current;
                    fieldValue = null;
                }
                // Null fields are omitted entirely. This keeps every value put into nestedValues
                // non-null for the recursive call.
                if (fieldValue != null) {
                    if (field.isAnnotationPresent(UseToString.class)) {
                        // Render through the "<field>ToString" method declared on the object
                        StringBuilder text = new StringBuilder();
                        text.append(field.getName()).append(": ");
                        String methodName = field.getName() + "ToString";
                        Class<?> owner;
                        Object target;
                        // When obj is itself a Class, the method is looked up on that class and
                        // invoked with a null target, so it must be static there.
                        if (obj instanceof Class) {
                            owner = (Class<?>) obj;
                            target = null;
                        } else {
                            owner = obj.getClass();
                            target = obj;
                        }
                        ArrayList<Method> methodList = new ArrayList<>();
                        // Subclass methods are listed before those of superclasses, so the most
                        // derived zero-argument match wins; Object's own methods are never
                        // searched.
                        while (!owner.equals(Object.class)) {
                            methodList.addAll(Arrays.asList(owner.getDeclaredMethods()));
                            owner = owner.getSuperclass();
                        }
                        Method[] methods = methodList.toArray(new Method[0]);
                        Method method = null;
                        for (Method declaredMethod : methods) {
                            if (methodName.equals(declaredMethod.getName())) {
                                Class<?>[] parameterTypes = declaredMethod.getParameterTypes();
                                if (parameterTypes != null && parameterTypes.length == 0) {
                                    method = declaredMethod;
                                    break;
                                }
                            }
                        }
                        Object result;
                        if (method != null) {
                            try {
                                method.setAccessible(true);
                                // invoke wraps what the method throws in
                                // InvocationTargetException; its cause is rethrown when already a
                                // WrappedRuntimeException, and any other failure is logged and
                                // wrapped.
                                result = method.invoke(target, new Object[0]);
                            } catch (Exception e2) {
                                if (e2.getCause() != null && e2.getCause() instanceof WrappedRuntimeException) {
                                    throw (WrappedRuntimeException) e2.getCause();
                                }
                                Log2.error("c", e2);
                                throw new WrappedRuntimeException(e2);
                            }
                        } else {
                            // With no such method the field prints as "name: null".
                            result = null;
                        }
                        text.append(result);
                        fieldTexts.add(text.toString());
                    } else {
                        Class[] formats = {HexFormat.class, Utf8Text.class, GbkText.class, IpAddress.class, Ipv6Address.class, UnixTimestamp.class};
                        Class chosenFormat = null;
                        // If a field has several format annotations, the first in this order is
                        // used.
                        for (Class format : formats) {
                            if (field.isAnnotationPresent(format)) {
                                chosenFormat = format;
                                break;
                            }
                        }
                        String formatted = formatValue(fieldValue, chosenFormat);
                        // null means the value could not be flattened, so it gets its own nested
                        // block after the header instead of a place in it.
                        if (formatted == null) {
                            nestedValues.put(field.getName(), fieldValue);
                        } else {
                            fieldTexts.add(field.getName() + ": " + formatted);
                        }
                    }
                }
            }
            StringBuilder header = PathUtils.newBuilder("", prefix, "(");
            Class<?> type = obj.getClass();
            Described described = type.getAnnotation(Described.class);
            String tagName;
            if (described != null) {
                tagName = described.value();
            } else {
                // Without Described the tag is the simple class name less a trailing "Item":
                // "app.model.UserItem" gives "User". A nested class "a.Outer$Inner" takes "Outer",
                // since everything after the last "$" is cut first.
                tagName = substringAfterLast(substringBeforeLast(type.getName(), "$"), ".");
                if (tagName.endsWith("Item")) {
                    tagName = tagName.substring(0, tagName.length() - 4);
                }
            }
            header.append(tagName);
            header.append("): {");
            header.append(joinList(fieldTexts, ", "));
            header.append("}");
            lines.add(header.toString());
            // Nested values follow in field order with tryFlat false, and each of their lines is
            // indented by two more spaces.
            for (String name : nestedValues.keySet()) {
                Iterator<String> it = describeObject(name, nestedValues.get(name), false).iterator();
                while (it.hasNext()) {
                    lines.add("  " + it.next());
                }
            }
            return lines;
        }
    }

    /**
     * Lines are joined with "\r\n"; simple array elements are rendered through this as well.
     */
    public static String toDisplayText(Object obj) {
        return joinList(describeObject("", obj, true), "\r\n");
    }

    /**
     * A non-empty prefix made only of digits is an index label and is kept as it stands; any other
     * non-empty prefix gets ": " attached. One line gives prefix plus that line; otherwise the
     * prefix stands alone first and each line follows indented by two spaces, so an empty list
     * gives just the prefix.
     */
    public static List<String> prefixLines(String prefix, List<String> list) {
        if (isNotEmpty(prefix)) {
            // Purely numeric prefixes (indices) get no ": " separator
            boolean digitsOnly = false;
            if (!isAnyEmpty(prefix)) {
                digitsOnly = true;
                int length = prefix.length();
                while (--length >= 0) {
                    if (!Character.isDigit(prefix.charAt(length))) {
                        digitsOnly = false;
                        break;
                    }
                }
            }
            if (!digitsOnly) {
                prefix = PathUtils.concat(prefix, ": ");
            }
        }
        if (list.size() == 1) {
            return Arrays.asList(prefix + list.get(0));
        }
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("" + prefix);
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            arrayList.add("  " + it.next());
        }
        return arrayList;
    }
}
