/*
 * STUB: part of the stand-in for the app's remote API (stubs/server), compiled as test code only.
 * Builds the self-contained HTML page of an inspection form (from_details of /api/inspection)
 * from the form's items in the seed. Its script defines finalsave(), which hands the filled form
 * to Android.finalCode, and draft(), which hands the whole filled page to Android.fullCode.
 */
package com.tm.lged.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.tm.lged.server.StubServer.str;

class FormPage {

    private static final String SCRIPT = "<script>"
            + "function fill(){var i,e,l=document.getElementsByTagName('input');"
            + "for(i=0;i<l.length;i++){e=l[i];if(e.type=='radio'||e.type=='checkbox'){"
            + "if(e.checked){e.setAttribute('checked','checked');}else{e.removeAttribute('checked');}}"
            + "else{e.setAttribute('value',e.value);}}"
            + "l=document.getElementsByTagName('textarea');for(i=0;i<l.length;i++){l[i].textContent=l[i].value;}"
            + "l=document.getElementsByTagName('option');for(i=0;i<l.length;i++){"
            + "if(l[i].selected){l[i].setAttribute('selected','selected');}else{l[i].removeAttribute('selected');}}}"
            + "function finalsave(){fill();Android.finalCode(document.getElementById('form').innerHTML);}"
            + "function draft(){fill();Android.fullCode('<!DOCTYPE html>'+document.documentElement.outerHTML);}"
            + "</script>";

    private static final String STYLE = "<style>body{font-family:sans-serif;margin:12px;background:#fff}"
            + ".form-group{margin-bottom:14px}label{display:block;font-weight:bold;color:#3c763d}"
            + ".radio label,.checkbox label{font-weight:normal;color:#000}.help{color:#666;margin:2px 0}"
            + ".form-control{width:100%;box-sizing:border-box;padding:6px}"
            + ".checkbox-group,.radio-group{padding-left:30px}</style>";

    static String render(JsonObject form) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
                + esc(str(form, "title")) + "</title>" + STYLE + SCRIPT + "</head><body><div id=\"form\">");
        for (JsonElement element : form.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            String type = str(item, "type").toLowerCase();
            String name = esc(str(item, "column_name"));
            String label = esc(str(item, "lable"));
            if (!type.matches("text|textarea|radio|checkbox|select")) {
                html.append("<h3>").append(label).append("</h3>");
                continue;
            }
            html.append("<div class=\"form-group\"><label class=\"fb-").append(type).append("-label\" for=\"")
                    .append(name).append("\">").append(label).append("</label>");
            if (!str(item, "description").isEmpty()) {
                html.append("<p class=\"help\">").append(esc(str(item, "description"))).append("</p>");
            }
            if (type.equals("text")) {
                html.append("<input type=\"text\" class=\"form-control\" name=\"").append(name).append("\" id=\"")
                        .append(name).append("\" value=\"\">");
            } else if (type.equals("textarea")) {
                html.append("<textarea class=\"form-control\" rows=\"3\" name=\"").append(name).append("\" id=\"")
                        .append(name).append("\"></textarea>");
            } else if (type.equals("select")) {
                html.append("<select class=\"form-control\" name=\"").append(name).append("\" id=\"").append(name)
                        .append("\"><option value=\"\"></option>");
                for (JsonElement option : item.getAsJsonArray("options")) {
                    html.append("<option value=\"").append(esc(str(option, "option_value"))).append("\">")
                            .append(esc(str(option, "option_name"))).append("</option>");
                }
                html.append("</select>");
            } else {
                html.append("<div class=\"").append(type).append("-group\">");
                for (JsonElement option : item.getAsJsonArray("options")) {
                    html.append("<div class=\"").append(type).append("\"><label><input type=\"").append(type)
                            .append("\" name=\"").append(name).append("\" value=\"")
                            .append(esc(str(option, "option_value"))).append("\"> ")
                            .append(esc(str(option, "option_name"))).append("</label></div>");
                }
                html.append("</div>");
            }
            html.append("</div>");
        }
        return html.append("</div></body></html>").toString();
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
