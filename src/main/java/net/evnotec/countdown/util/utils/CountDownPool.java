/*
 * Keeps one process-wide sorted set of MyCountdown objects, reached through getInstance. The
 * TreeSet orders them by MyCountdown's own comparison. So getFirst and getFirstRemainingText read
 * the lowest-ordered countdown, and both return null when the set is empty.
 */
package net.evnotec.countdown.util.utils;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * @Description: 对所有countDow的管理
 */
public class CountDownPool {
    /**
     * Created when the class loads, so getInstance returns this one object.
     */
    private static CountDownPool instance = new CountDownPool();
    private TreeSet<MyCountdown> countdowns = null;
    private CountDownPool() {
        countdowns = new TreeSet<>();
    }
    public static CountDownPool getInstance(){
        if(instance==null){
            synchronized (CountDownPool.class){
                if(instance==null){
                    instance = new CountDownPool();
                }
            }
        }
        return instance;
    }

    /**
     * 添加一个任务
     * @param countdown
     */
    public void add(MyCountdown countdown){
        checkSet();
        // A countdown that compares equal to one already held is not added.
        countdowns.add(countdown);
    }

    /**
     * 删除一个任务
     * @param countdown
     */
    public void remove(MyCountdown countdown){
        checkSet();
        for (Iterator<MyCountdown> it = countdowns.iterator(); it.hasNext(); ){
            MyCountdown c = it.next();
            if(c==countdown || c==null){
                it.remove();
            }
        }
        // The loop removes entries that are this exact object. TreeSet.remove then also drops any
        // entry that compares equal to it.
        countdowns.remove(countdown);
    }

    /**
     * 获取第一个CountDowm 的 remainTIme
     * @return
     */
    public String getFirstRemainingText(){
        checkSet();
        if(countdowns.isEmpty()){
            return  null;
        }
        return countdowns.first().getRemainingText();
    }
    /**
     * 获取第一个CountDowm
     * @return
     */
    public MyCountdown getFirst(){
        checkSet();
        if(countdowns.isEmpty()){
            return  null;
        }
        return countdowns.first();
    }

    public void checkSet(){
        if(countdowns==null){
            NullPointerException npe = new NullPointerException("treeSet is null ");
        }
    }

    public boolean isEmpty(){
        checkSet();
        return countdowns.isEmpty();
    }

}
