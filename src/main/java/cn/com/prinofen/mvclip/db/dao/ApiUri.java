package cn.com.prinofen.mvclip.db.dao;

import cn.com.prinofen.mvclip.protocol.models.ApiUriForParser;

/**
 * Entity mapped to table "API_URI": one server API name and its URI, as read in ApiUriForParser.
 */
public class ApiUri extends ApiUriForParser {

    public ApiUri(int id, String apiName, String apiUri) {
        setId(id);
        setApiName(apiName);
        setApiUri(apiUri);
    }

    public String getKey() {
        return getApiName();
    }

    public String getValue() {
        return getApiUri();
    }
}
