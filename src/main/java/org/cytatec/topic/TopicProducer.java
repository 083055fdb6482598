package org.cytatec.topic;

import java.util.Collection;

public interface TopicProducer<MODEL> {

    /*
     * 往队列添加消息
     *
     * @param model
     */
    boolean add(MODEL model);

    /**
     * 添加多个消息
     *
     * @param models
     */
    boolean addAll(Collection<MODEL> models);

    /**
     * In the implementations here, this must run before add or addAll.
     */
    void init();
}
