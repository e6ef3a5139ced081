/*
 * Stand-in for the mill's ASMX web service (sugaruser.asmx), which can't be had here. Written for
 * this project; see README.md, "Stand-ins". It answers, from mill-data.xml, every SOAP 1.1 method
 * that the app calls and the two plain GETs of the start screen, for whatever host a request
 * names: runs and tests reach it through the JVM's http.proxyHost and http.proxyPort.
 */
package millservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads mill-data.xml once when constructed and then serves every request on the loopback address
 * from that one read-only element tree, until stop is called. A GET whose last path segment is
 * GetAllSocieties or GetFactoriesBySociety gets a JSON array of society or factory attributes, and
 * any other GET gets a 404. Any other request is read as SOAP: the method is the last segment of
 * the SOAPAction header, and it must match the body's first element, or a soap:Client fault comes
 * back with status 500. The parameters pick a grower by village and code, with society and unit
 * also checked when the request gives them. The grower's rows of the method's kind, the
 * supervisors or the calendar counts become Table elements of a NewDataSet, which is escaped as
 * text inside the method's Result element. Any exception is answered as plain text with status
 * 500.
 */
public class MillService implements HttpHandler {
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    // The fields of each method's rows, in the order the service writes them ("Name=attribute"
    // where the reply's name differs from the data file's).
    private static final String[] DETAILS = {"G_Mobile_Number", "g_Code", "G_Name", "F_Name",
            "V_Name", "C_Name", "S_Name", "Bank", "MD_Mode", "crushyear", "g_accnt", "g_bquota",
            "g_TArea", "AvgUpaj", "g_T_Bond"};
    private static final String[] LOAN = {"LoanType", "LoanDes", "LoanAmount", "RecAmount",
            "BalLoan", "LoanDate"};
    private static final String[] PLOT = {"isSurvey", "PL_Serial1", "Plant", "Pedi", "VName",
            "vrname", "GH_East", "Gh_West", "GH_North", "Gh_South", "GH_Area", "gh_ne_lat",
            "gh_ne_lng", "gh_nw_lat", "gh_nw_lng", "gh_se_lat", "gh_se_lng", "gh_sw_lat",
            "gh_sw_lng", "cane_type"};
    private static final String[] INDENT = {"SrNO", "FortCol", "PRNO", "SLNO", "Category",
            "SUPPLYCNT", "status", "MODE", "IndentCategory"};
    private static final String[] INDENT_STATUS = {"SrNO", "FortCol", "PRNO", "SLNO", "Category",
            "SUPPLYCNT", "Status=status", "MODE", "IndentCategory"};
    private static final String[] PAYMENT = {"SrNo", "PayUpto", "No_Pur", "FINALWT", "DUEAMT",
            "DEDAMT", "PAID", "BANK", "BRANCH", "AccNo", "PSHEETREFNoCPPNo"};
    private static final String[] WEIGHMENT = {"srno", "m_number", "M_DATE", "Centre", "Mode",
            "m_gross", "m_tare", "TotalWeight", "m_amount", "m_indent", "Variety"};
    private static final String[] PURCHI = {"Is_RowNo", "m_number", "is_ftn", "is_col", "Variety",
            "md_Name", "is_is_dt", "is_ds_dt", "status"};
    private static final String[] SUPERVISOR = {"SP_Code", "SP_Name", "v_code"};
    private static final String[] CALENDAR_VARIETIES = {"EARLY", "GENERAL", "REJECT"};

    // The methods that answer a grower's rows of one kind: the data file's element and the fields.
    private static final Map<String, String> ROW_KINDS = new HashMap<String, String>();
    private static final Map<String, String[]> ROW_FIELDS = new HashMap<String, String[]>();

    static {
        rowKind("getLoanEnquiry", "loan", LOAN);
        rowKind("Survey", "plot", PLOT);
        rowKind("Indents", "indent", INDENT);
        rowKind("getIndents", "indent", INDENT_STATUS);
        rowKind("getpayment", "payment", PAYMENT);
        rowKind("getweightment", "weighment", WEIGHMENT);
        rowKind("getgannpurchi", "purchi", PURCHI);
    }

    private static void rowKind(String method, String element, String[] fields) {
        ROW_KINDS.put(method, element);
        ROW_FIELDS.put(method, fields);
    }

    // Request parameters that name the grower's village, code and society, per method.
    private static final String[] VILLAGE_KEYS = {"villcode", "LO_VILLCODE", "is_g_vill", "g_vill"};
    private static final String[] GROWER_KEYS = {"growcode", "LO_GROWERCODE", "is_g_code", "g_code"};
    private static final String[] SOCIETY_KEYS = {"soccode", "socCode", "SocCode"};

    private final Element mill;
    private final HttpServer server;

    private MillService(int port) throws Exception {
        InputStream data = MillService.class.getResourceAsStream("/mill-data.xml");
        mill = parse(data).getDocumentElement();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the service on 127.0.0.1 at the port given, 0 for a free one. */
    public static MillService start(int port) throws Exception {
        return new MillService(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        MillService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Mill service on 127.0.0.1:" + service.getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String last = path.substring(path.lastIndexOf('/') + 1);
            if ("GET".equals(exchange.getRequestMethod())) {
                answerGet(exchange, last, exchange.getRequestURI().getRawQuery());
            } else {
                answerSoap(exchange);
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void answerGet(HttpExchange exchange, String name, String query) throws IOException {
        StringBuilder json = new StringBuilder("[");
        if (name.equals("GetAllSocieties")) {
            for (Element society : children(mill, "society")) {
                object(json, society, "socCode", "socName");
            }
        } else if (name.equals("GetFactoriesBySociety")) {
            String socCode = queryValue(query, "socCode");
            for (Element society : children(mill, "society")) {
                if (society.getAttribute("socCode").equals(socCode)) {
                    for (Element factory : children(society, "factory")) {
                        object(json, factory, "factcode", "factname");
                    }
                }
            }
        } else {
            reply(exchange, 404, "text/plain", "Unknown: " + name);
            return;
        }
        reply(exchange, 200, "application/json; charset=utf-8", json.append(']').toString());
    }

    private void answerSoap(HttpExchange exchange) throws Exception {
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        action = action == null ? "" : action.replace("\"", "");
        String method = action.substring(action.lastIndexOf('/') + 1);
        Map<String, String> params = new LinkedHashMap<String, String>();
        Element body = first(parse(exchange.getRequestBody()).getDocumentElement(), SOAP_ENV, "Body");
        Element call = body == null ? null : first(body, null, null);
        if (call == null || !call.getLocalName().equals(method)) {
            fault(exchange, "The request's body does not call " + method + ".");
            return;
        }
        for (Element param : children(call, null)) {
            params.put(param.getLocalName(), param.getTextContent());
        }
        StringBuilder rows = new StringBuilder();
        Element grower = grower(params);
        if (method.equals("ValidateGrower")) {
            boolean valid = grower != null && grower.getAttribute("g_accnt").equals(params.get("acno"));
            rows.append("<Table><status>").append(valid).append("</status></Table>");
        } else if (method.equals("getAllSuperwisers")) {
            tables(rows, children(mill, "supervisor"), SUPERVISOR);
        } else if (method.equals("getGrowerDetailsEnquiry")) {
            if (grower != null) {
                tables(rows, Collections.singletonList(grower), DETAILS);
            }
        } else if (method.equals("Calendar")) {
            if (grower != null) {
                calendar(rows, children(grower, "purchi"));
            }
        } else if (ROW_KINDS.containsKey(method)) {
            if (grower != null) {
                tables(rows, children(grower, ROW_KINDS.get(method)), ROW_FIELDS.get(method));
            }
        } else {
            fault(exchange, "Server did not recognize the value of HTTP Header SOAPAction: " + action + ".");
            return;
        }
        String result = "<NewDataSet>" + rows + "</NewDataSet>";
        reply(exchange, 200, "text/xml; charset=utf-8", envelope("<" + method
                + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + escape(result)
                + "</" + method + "Result></" + method + "Response>"));
    }

    /** The grower that the request names by village and code, in its society and unit when given. */
    private Element grower(Map<String, String> params) {
        String village = param(params, VILLAGE_KEYS);
        String code = param(params, GROWER_KEYS);
        String society = param(params, SOCIETY_KEYS);
        String unit = params.get("unit");
        for (Element grower : children(mill, "grower")) {
            if (grower.getAttribute("g_vill").equals(village) && grower.getAttribute("g_Code").equals(code)
                    && (society == null || grower.getAttribute("soc").equals(society))
                    && (unit == null || grower.getAttribute("unit").equals(unit))) {
                return grower;
            }
        }
        return null;
    }

    /**
     * For each variety, fortnight 1-12 and column 1-14 that has any of the grower's purchis, the
     * number of them; like a grouped count, it leaves out the cells that have none.
     */
    private static void calendar(StringBuilder rows, List<Element> purchis) {
        for (String variety : CALENDAR_VARIETIES) {
            for (int fortnight = 1; fortnight <= 12; fortnight++) {
                for (int column = 1; column <= 14; column++) {
                    int count = 0;
                    for (Element purchi : purchis) {
                        if (purchi.getAttribute("Variety").equals(variety)
                                && purchi.getAttribute("is_ftn").equals(String.valueOf(fortnight))
                                && purchi.getAttribute("is_col").equals(String.valueOf(column))) {
                            count++;
                        }
                    }
                    if (count == 0) {
                        continue;
                    }
                    rows.append("<Table><Variety>").append(variety).append("</Variety><is_ftn>")
                            .append(fortnight).append("</is_ftn><is_col>").append(column)
                            .append("</is_col><is_count>").append(count).append("</is_count></Table>");
                }
            }
        }
    }

    /** A Table for each element; like a dataset's XML, it leaves out a field the data file lacks (null). */
    private static void tables(StringBuilder rows, List<Element> elements, String[] fields) {
        for (Element element : elements) {
            rows.append("<Table>");
            for (String field : fields) {
                String name = field.contains("=") ? field.substring(0, field.indexOf('=')) : field;
                String attribute = field.substring(field.indexOf('=') + 1);
                if (!element.hasAttribute(attribute)) {
                    continue;
                }
                rows.append('<').append(name).append('>').append(escape(element.getAttribute(attribute)))
                        .append("</").append(name).append('>');
            }
            rows.append("</Table>");
        }
    }

    private static void object(StringBuilder json, Element element, String... names) {
        if (json.length() > 1) {
            json.append(',');
        }
        json.append('{');
        for (int i = 0; i < names.length; i++) {
            String value = element.getAttribute(names[i]).replace("\\", "\\\\").replace("\"", "\\\"");
            json.append(i > 0 ? "," : "").append('"').append(names[i]).append("\":\"").append(value).append('"');
        }
        json.append('}');
    }

    private static String queryValue(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static String param(Map<String, String> params, String[] keys) {
        for (String key : keys) {
            if (params.containsKey(key)) {
                return params.get(key);
            }
        }
        return null;
    }

    private static void fault(HttpExchange exchange, String message) throws IOException {
        reply(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client"
                + "</faultcode><faultstring>" + escape(message) + "</faultstring></soap:Fault>"));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            return factory.newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }

    private static Element first(Element parent, String namespace, String name) {
        for (Element child : children(parent, name)) {
            if (namespace == null || namespace.equals(child.getNamespaceURI())) {
                return child;
            }
        }
        return null;
    }

    /** The child elements of parent with that local name, or all of them for null. */
    private static List<Element> children(Element parent, String name) {
        List<Element> elements = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (name == null || name.equals(node.getLocalName()))) {
                elements.add((Element) node);
            }
        }
        return elements;
    }
}
