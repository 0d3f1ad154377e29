package com.melroria.module.common.logistics.bean;

import java.util.List;

/**
 * An order's logistics trace, oldest step first.
 */
public class LogisticsBean {

    private String expressId;
    private String waybillNo;
    private List<String> traces;
}
