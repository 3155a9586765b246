package simp.iffk.tvpm.retrofit.model.response;

import java.util.List;

import simp.iffk.tvpm.entity.IFFKDate;

/**
 * Answer of GET /dates: {"data": [date, ...]}.
 */
public class DateWrapper {
    private List<IFFKDate> data;

    public List<IFFKDate> getData() {
        return data;
    }
}
