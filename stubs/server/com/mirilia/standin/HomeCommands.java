package com.mirilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.mirilia.standin.Exchange.result;

/**
 * Stand-in for the backend commands of the home tabs (part P2) that a tab needs to open: the wealth
 * tab's totals (GETWEALTHHOME). Users of the stand-in hold no funds, so their totals are zero and no
 * product groups are listed; the reply carries the disclaimer the tab shows once.
 */
public class HomeCommands implements CommandHandlers {

    static final String WEALTH_DISCLAIMER = "Funds can lose value. Past returns do not promise future ones;"
            + " read each product's terms before you buy.";

    @Override
    public void register(Registry registry) {
        registry.command("GETWEALTHHOME", HomeCommands::wealthHome);
    }

    static JsonObject wealthHome(Exchange exchange, JsonObject params) {
        JsonObject top = new JsonObject();
        top.addProperty("symbols", "$");
        top.addProperty("total_balance", "0.00");
        top.addProperty("lastday_income", "0.00");
        JsonObject disclaimer = new JsonObject();
        disclaimer.addProperty("Content", WEALTH_DISCLAIMER);
        disclaimer.add("Data", new JsonArray());
        JsonObject reply = result(1);
        reply.add("Top", top);
        reply.add("List", new JsonArray());
        reply.add("Respons", disclaimer);
        return reply;
    }
}
