// Stand-in for the closed Dolit parse module (not obtainable here): its parse answers "" (no
// result), so the Lua scripts decide.
package com.evvenix.parser.video;

public class DolitParserManager {
    private static DolitParserManager instance;
    private final ParseModule parseModule = new ParseModule();

    public static synchronized DolitParserManager getInstance() {
        if (instance == null) {
            instance = new DolitParserManager();
        }
        return instance;
    }

    public void initParseModule() {
    }

    public ParseModule getParseModule() {
        return parseModule;
    }

    public static class ParseModule {
        public String parse(String params) {
            return "";
        }
    }
}
