/*
 * Data holder with no logic: two strings plus a CBean that groups four beans of int fields, all
 * reached through get/set pairs. The leaf fields are primitive ints, so they read 0 until set, and
 * an unset value cannot be told apart from a real 0. Each bean reference stays null until its
 * setter runs, so readers must null-check before calling getLog and the other getters.
 */
package com.fendevio.sdk.domain;

public class RedSoptResult {

    private String a;
    private String b;
    private CBean c;

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public CBean getC() {
        return c;
    }

    public void setC(CBean c) {
        this.c = c;
    }

    /**
     * The four beans are independent. TransactionBean and PostsBean have the same single int log
     * field but are separate types, so a value set on one never appears on the other.
     */
    public static class CBean {

        private TransactionBean transaction;
        private PostsBean posts;
        private ServerBean server;
        private CardBean card;

        public TransactionBean getTransaction() {
            return transaction;
        }

        public void setTransaction(TransactionBean transaction) {
            this.transaction = transaction;
        }

        public PostsBean getPosts() {
            return posts;
        }

        public void setPosts(PostsBean posts) {
            this.posts = posts;
        }

        public ServerBean getServer() {
            return server;
        }

        public void setServer(ServerBean server) {
            this.server = server;
        }

        public CardBean getCard() {
            return card;
        }

        public void setCard(CardBean card) {
            this.card = card;
        }

        public static class TransactionBean {

            private int log;

            public int getLog() {
                return log;
            }

            public void setLog(int log) {
                this.log = log;
            }
        }

        public static class PostsBean {

            private int log;

            public int getLog() {
                return log;
            }

            public void setLog(int log) {
                this.log = log;
            }
        }

        /**
         * The only bean without a log field; future and open are two separate ints.
         */
        public static class ServerBean {

            private int future;
            private int open;

            public int getFuture() {
                return future;
            }

            public void setFuture(int future) {
                this.future = future;
            }

            public int getOpen() {
                return open;
            }

            public void setOpen(int open) {
                this.open = open;
            }
        }

        /**
         * log and total are set separately, and nothing here keeps one within the bounds of the
         * other.
         */
        public static class CardBean {

            private int log;
            private int total;

            public int getLog() {
                return log;
            }

            public void setLog(int log) {
                this.log = log;
            }

            public int getTotal() {
                return total;
            }

            public void setTotal(int total) {
                this.total = total;
            }
        }
    }
}
