package com.mirilia.standin;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in for the backend's command set: one implementation per part of the app adds the
 * commands its jobs send (and the web pages its screens open) to the stand-in server.
 */
public interface CommandHandlers {

    /** Answers one command of an envelope: returns the command's reply object ("Result" and data). */
    interface Command {
        JsonObject handle(Exchange exchange, JsonObject params);
    }

    /** Answers a GET of a web page: returns the HTML, or null when there is no such page. */
    interface Page {
        String render(StandInServer server, Map<String, String> query);
    }

    /** Where a part adds its commands and pages. */
    interface Registry {
        void command(String name, Command command);

        void page(String path, Page page);
    }

    void register(Registry registry);
}
