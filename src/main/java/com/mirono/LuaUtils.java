/*
 * Converts an HTML string into a DOM with HtmlCleaner and pulls values out of it using a JSON
 * template of XPath expressions, returning the extracted tree as a JSON string. parseHtml does the
 * cleaning and template parsing, then hands the document root to parseTreeXpath, which recursively
 * walks the template. The remaining helpers build a map of request parameters and set a "uid"
 * field on a JSON string. No state is shared between calls.
 */
package com.mirono;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.base.AppManager;
import com.evvenix.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.DomSerializer;
import org.htmlcleaner.HtmlCleaner;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LuaUtils {
    /**
     * The xpath argument is a JSON template, not a raw expression. For example,
     * {"xpath":"//li","title":"a/text()"} evaluates //li and produces one map per li, such as
     * [{"title":"Home"}], where the value is the trimmed text of that li's first a child.
     */
    public static String parseHtml(String html,String xpath) throws ParserConfigurationException {
        HtmlCleaner cleaner = new HtmlCleaner();
        TagNode tagNode = cleaner.clean(html);
        Document doc = new DomSerializer(new CleanerProperties()).createDOM(tagNode);
        XPath xpathExressition = XPathFactory.newInstance().newXPath();
        JSONObject jsonObject = JSONObject.parseObject(xpath);
        Object result = parseTreeXpath(xpathExressition,doc,jsonObject);

        return JSON.toJSONString(result);
    }

    /**
     * A template with an "xpath" key yields a list with one map per matched node, evaluated
     * relative to that node. A template without one yields a single map evaluated against the
     * given node. Nested JSONObject values recurse, using the current node as the context.
     */
    private static Object parseTreeXpath(XPath xpathExressition,Object node,JSONObject jsonObject){
        Object result = null;
        String xpathNode = jsonObject.getString("xpath");
        if(xpathNode!=null){
            ArrayList<HashMap<String,Object>> items = new ArrayList<HashMap<String, Object>>() ;
            try{
                // The catch below wraps the whole loop, so an exception stops processing here and
                // returns only the rows collected so far.
                Object list_eval = xpathExressition.evaluate(xpathNode, node, XPathConstants.NODESET);
                if(list_eval instanceof NodeList){
                    NodeList nodeList = (NodeList)list_eval;
                    for(int i=0;i<nodeList.getLength();i++){
                        Node item_node = nodeList.item(i);
                        HashMap<String,Object> object = new HashMap<String,Object>();
                        for(java.util.Map.Entry<String, Object> entry:jsonObject.entrySet()){
                            // The "xpath" key already selected the rows, so it is not emitted as a
                            // field.
                            if(entry.getKey().equals("xpath")){
                                continue;
                            }
                            if(entry.getValue() instanceof JSONObject){
                                object.put(entry.getKey(),parseTreeXpath(xpathExressition,item_node, (JSONObject)entry.getValue()));
                            }else{
                                // Each non-object value is cast to String and used as an XPath
                                // relative to the current row node.
                                Object xpathItem_eval = xpathExressition.evaluate((String)entry.getValue(), item_node, XPathConstants.NODESET);
                                if(xpathItem_eval instanceof NodeList && ((NodeList)xpathItem_eval).getLength()>0){
                                    String value = null;
                                    Node xpathItem = ((NodeList)xpathItem_eval).item(0);
                                    // Element nodes have a null node value, so their full text
                                    // content, including descendants, is used. Attribute and text
                                    // nodes supply their own value.
                                    if(xpathItem.getNodeValue()==null){
                                        value = xpathItem.getTextContent();
                                    }else{
                                        value = xpathItem.getNodeValue();
                                    }
                                    object.put(entry.getKey(),value.trim());
                                }else{
                                    // A key with no match still appears in the output, with an
                                    // empty string as its value.
                                    object.put(entry.getKey(),"");
                                }
                            }
                        }
                        items.add(object);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            result = items;
        }else{
            // Without a row selector, the context node stays the same for every key.
            HashMap<String,Object> object = new HashMap<String,Object>();
            for(java.util.Map.Entry<String, Object> entry:jsonObject.entrySet()){
                if(entry.getValue() instanceof JSONObject){
                    object.put(entry.getKey(),parseTreeXpath(xpathExressition,node, (JSONObject)entry.getValue()));
                }else{
                    // Here the exception handling is per entry, so a failing key is simply absent
                    // from the map while the other keys are still filled.
                    try{
                        Object xpathItem_eval = xpathExressition.evaluate((String)entry.getValue(), node, XPathConstants.NODESET);
                        if(xpathItem_eval instanceof NodeList && ((NodeList)xpathItem_eval).getLength()>0){
                            String value = null;
                            Node xpathItem = ((NodeList)xpathItem_eval).item(0);
                            if(xpathItem.getNodeValue()==null){
                                value = xpathItem.getTextContent();
                            }else{
                                value = xpathItem.getNodeValue();
                            }
                            object.put(entry.getKey(),value.trim());
                        }else{
                            object.put(entry.getKey(),"");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            result = object;
        }
        return result;
    }

    /**
     * Builds a fresh map on each call. The "api" key is added only when api is non-null.
     */
    public static HashMap<String,String> getLuaRequestParams(String api){
        HashMap<String, String> params = new HashMap<String, String>();
        try{
            if (api != null) {
                params.put("api", api);
            }
            params.put("apiVersion", "v1");
            params.put("game", AppConstants.appPath);
            params.put("os", "android");
            params.put("osVersion", String.valueOf(AppConstants.versionCode));
            // The user fields sit in their own try block, so a failure there keeps the fixed
            // fields. If the token lookup throws, "userId" may already be present without
            // "userToken".
            try {
                params.put("userId", AppManager.getInstance().getUserProvider().getValidUserId());
                params.put("userToken", AppManager.getInstance().getUserProvider().getValidAccessToken());
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
        }
        return params;
    }

    /**
     * Always overwrites any existing "uid" with an empty string and re-serialises the object.
     */
    public static String addCommonLuaParams(String jsonObject){
        JSONObject rst = JSON.parseObject(jsonObject);
        rst.put("uid","");
        return rst.toJSONString();
    }

    public static String addCommonLuaParams(String jsonObject,String api){
        JSONObject rst = JSON.parseObject(jsonObject);
        rst.put("uid","");
        return rst.toJSONString();
    }

}
