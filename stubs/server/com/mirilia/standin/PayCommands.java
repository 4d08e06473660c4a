package com.mirilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.mirilia.standin.Exchange.result;

/**
 * Stand-in for the backend commands of checkout, payment and cards (part P7) that the app needs
 * to start: the signed-in user's saved cards and whether a payment password is set
 * (GETUSERCREDITINFO, which the main screen asks for). A user of the stand-in starts with no
 * cards and no payment password.
 */
public class PayCommands implements CommandHandlers {

    /** The part's state: each user's saved cards (as the app reads them) and who set a payment password. */
    static class Cards {
        final Map<Integer, JsonArray> saved = new HashMap<>();
        final Set<Integer> withPassword = new HashSet<>();
    }

    @Override
    public void register(Registry registry) {
        registry.command("GETUSERCREDITINFO", PayCommands::creditInfo);
    }

    static Cards cards(Exchange exchange) {
        return exchange.state().part(Cards.class, Cards::new);
    }

    static JsonObject creditInfo(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return result(0);
        }
        Cards cards = cards(exchange);
        JsonObject reply = result(1);
        synchronized (cards) {
            reply.add("List", cards.saved.getOrDefault(uid, new JsonArray()).deepCopy());
            reply.addProperty("HavePwd", cards.withPassword.contains(uid) ? 1 : 0);
        }
        return reply;
    }
}
