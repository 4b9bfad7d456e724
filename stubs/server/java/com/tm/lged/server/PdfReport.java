/*
 * STUB: part of the stand-in for the app's remote API (stubs/server), compiled as test code only.
 * Writes a stored report as a PDF with Apache PDFBox 2.0: headings, wrapped text lines and
 * photos, in the Liberation Sans font that PDFBox ships (the standard Type 1 fonts would make
 * PDFBox scan the system fonts and log about it). Also turns the filled form HTML the app uploads
 * into plain text lines for it.
 */
package com.tm.lged.server;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PdfReport {

    private static final float MARGIN = 50;
    private static final float WIDTH = PDRectangle.A4.getWidth() - 2 * MARGIN;
    private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z0-9]+)([^>]*)>|<!--.*?-->|<![^>]*>", Pattern.DOTALL);
    private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z-]+)\\s*(?:=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+)))?");

    private final PDDocument doc = new PDDocument();
    private final PDFont font;
    private PDPageContentStream content;
    private float y;

    PdfReport() throws IOException {
        font = PDType0Font.load(doc, PdfReport.class.getResourceAsStream(
                "/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));
    }

    PdfReport heading(String text) throws IOException {
        y -= 6;
        write(13, text);
        return this;
    }

    PdfReport text(String text) throws IOException {
        write(10, text);
        return this;
    }

    /** Draws a photo scaled into 300 x 300 points; data that is no image is named instead. */
    PdfReport image(byte[] data, String name) throws IOException {
        PDImageXObject image;
        try {
            image = PDImageXObject.createFromByteArray(doc, data, name);
        } catch (Exception e) {
            return text("(" + name + ": not an image)");
        }
        float scale = Math.min(1f, Math.min(300f / image.getWidth(), 300f / image.getHeight()));
        float w = image.getWidth() * scale;
        float h = image.getHeight() * scale;
        room(h + 6);
        y -= h + 6;
        content.drawImage(image, MARGIN, y, w, h);
        return this;
    }

    byte[] toBytes() throws IOException {
        room(0);
        content.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        doc.close();
        return out.toByteArray();
    }

    private void write(float size, String text) throws IOException {
        for (String line : wrap(size, clean(text))) {
            room(size + 4);
            y -= size + 4;
            content.beginText();
            content.setFont(font, size);
            content.newLineAtOffset(MARGIN, y);
            content.showText(line);
            content.endText();
        }
    }

    /** Starts a new page when the next height does not fit on this one. */
    private void room(float height) throws IOException {
        if (content != null && y - height >= MARGIN) {
            return;
        }
        if (content != null) {
            content.close();
        }
        PDPage page = new PDPage(PDRectangle.A4);
        doc.addPage(page);
        content = new PDPageContentStream(doc, page);
        y = PDRectangle.A4.getHeight() - MARGIN;
    }

    private List<String> wrap(float size, String text) throws IOException {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (width(size, candidate) <= WIDTH) {
                line = candidate;
                continue;
            }
            if (!line.isEmpty()) {
                lines.add(line);
            }
            line = word;
            while (width(size, line) > WIDTH) {
                int cut = line.length() - 1;
                while (cut > 1 && width(size, line.substring(0, cut)) > WIDTH) {
                    cut--;
                }
                lines.add(line.substring(0, cut));
                line = line.substring(cut);
            }
        }
        lines.add(line);
        return lines;
    }

    private float width(float size, String text) throws IOException {
        return font.getStringWidth(text) / 1000 * size;
    }

    /** Characters outside Latin-1 are shown as "?". */
    private static String clean(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : (text == null ? "" : text).toCharArray()) {
            if (Character.isWhitespace(c)) {
                out.append(' ');
            } else if ((c >= 32 && c < 127) || (c >= 160 && c <= 255)) {
                out.append(c);
            } else {
                out.append('?');
            }
        }
        return out.toString().trim();
    }

    /**
     * Plain text lines of a filled form: label and text nodes, the values of text inputs, "[x]" or
     * "[ ]" before radio buttons and check boxes, the chosen option of a select; no scripts.
     */
    static List<String> htmlLines(String html) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        String skipUntil = null;
        boolean inSelect = false;
        boolean optionShown = false;
        Matcher tag = TAG.matcher(html == null ? "" : html);
        int last = 0;
        while (true) {
            boolean found = tag.find();
            String between = html == null ? "" : html.substring(last, found ? tag.start() : html.length());
            if (skipUntil == null && (!inSelect || optionShown)) {
                line.append(unescape(between));
            }
            if (!found) {
                break;
            }
            last = tag.end();
            if (tag.group(2) == null) {
                continue;
            }
            String name = tag.group(2).toLowerCase();
            boolean closing = !tag.group(1).isEmpty();
            if (skipUntil != null) {
                if (closing && name.equals(skipUntil)) {
                    skipUntil = null;
                }
                continue;
            }
            String attributes = tag.group(3);
            if (!closing && (name.equals("script") || name.equals("style") || name.equals("head"))) {
                skipUntil = name;
            } else if (name.equals("select")) {
                inSelect = !closing;
                line.append(' ');
            } else if (name.equals("option")) {
                optionShown = !closing && attribute(attributes, "selected") != null;
            } else if (name.equals("input") && !closing) {
                String type = attribute(attributes, "type");
                type = type == null ? "text" : type.toLowerCase();
                if (type.equals("radio") || type.equals("checkbox")) {
                    line.append(attribute(attributes, "checked") != null ? " [x] " : " [ ] ");
                } else if (!type.equals("hidden") && !type.equals("button") && !type.equals("submit")) {
                    String value = attribute(attributes, "value");
                    line.append(' ').append(value == null || value.isEmpty() ? "-" : unescape(value)).append(' ');
                }
            } else if (name.matches("br|p|div|h[1-6]|li|tr|table|ul|ol|textarea|label|figure")) {
                flush(lines, line);
            } else {
                line.append(name.matches("td|th|span") ? " " : "");
            }
        }
        flush(lines, line);
        return lines;
    }

    private static void flush(List<String> lines, StringBuilder line) {
        String text = line.toString().replaceAll("\\s+", " ").trim();
        if (!text.isEmpty()) {
            lines.add(text);
        }
        line.setLength(0);
    }

    private static String attribute(String attributes, String name) {
        Matcher m = ATTRIBUTE.matcher(attributes == null ? "" : attributes);
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase(name)) {
                String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
                return value == null ? "" : value;
            }
        }
        return null;
    }

    private static String unescape(String text) {
        Matcher m = Pattern.compile("&(#x?[0-9a-fA-F]+|[a-z]+);").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String entity = m.group(1);
            String value;
            if (entity.startsWith("#x") || entity.startsWith("#X")) {
                value = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            } else if (entity.startsWith("#")) {
                value = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
            } else {
                switch (entity) {
                    case "amp": value = "&"; break;
                    case "lt": value = "<"; break;
                    case "gt": value = ">"; break;
                    case "quot": value = "\""; break;
                    case "apos": value = "'"; break;
                    case "nbsp": value = " "; break;
                    default: value = m.group();
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }
}
