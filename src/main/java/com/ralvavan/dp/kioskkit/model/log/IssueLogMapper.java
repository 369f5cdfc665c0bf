/*
 * Turns issues into IssueLog entries and wraps them in a JSON object under the "issues" key. map
 * derives availability, transform keeps the input order, and transformToJson combines the two.
 */
package com.ralvavan.dp.kioskkit.model.log;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class IssueLogMapper
{
    public static IssueLog map(final Issue issue)
    {
        // An acquired issue always counts as available. Otherwise SoldOut or RemoveFromSale gives
        // false, and any other value, including null, gives true.
        boolean isAvailable = issue.isAcquired() || (issue.getAvailability() != ConnectionGlobals.IssueAvailability.RemoveFromSale && issue.getAvailability() != ConnectionGlobals.IssueAvailability.SoldOut);
        return new IssueLog(issue.getId(), issue.isAcquired(), isAvailable, issue.getAvailability());
    }

    public static List<IssueLog> transform(final List< ? extends Issue> issues)
    {
        // An empty input gives an empty list, and transformToJson then produces an empty "issues"
        // array.
        List<IssueLog> res = new ArrayList<IssueLog>();
        for (Issue issue : issues)
        {
            res.add(map(issue));
        }
        return res;
    }

    public static String transformToJson(final List< ? extends Issue> issues)
    {
        final List<IssueLog> res = transform(issues);
        Gson gson = new Gson();
        JsonElement je = gson.toJsonTree(res);
        JsonObject jo = new JsonObject();
        jo.add("issues", je);
        return jo.toString();
    }
}
