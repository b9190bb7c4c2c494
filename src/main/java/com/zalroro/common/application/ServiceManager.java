/*
 * A plain static ArrayList shared by the whole process; code adds services to it directly.
 */
package com.zalroro.common.application;

import com.zalroro.common.IService;

import java.util.ArrayList;
import java.util.List;

/**
 * Services every request and response passes through, in registration order.
 */
public class ServiceManager {

    public static List<IService> services = new ArrayList<IService>();
}
