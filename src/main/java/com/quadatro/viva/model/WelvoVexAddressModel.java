/*
 * Address tree in four levels: a Country holds Governorates, each Governorate holds Districts,
 * each District holds Qadaas, and each Qadaa holds town names as plain strings. All four are
 * non-static inner classes, so each needs an enclosing WelvoVexAddressModel instance to be
 * created. Lists are stored and returned by reference, with no copying and no null handling.
 */
package com.quadatro.viva.model;

import java.util.List;

public class WelvoVexAddressModel {
     /**
      * As an inner class, it is created from outside as new WelvoVexAddressModel().new Country(),
      * not as new Country().
      */
     public class Country{
        private String name;
        /**
         * The field name is capitalized, and the setter parameter shares that name, so the this.
         * prefix is what assigns the field.
         */
        private List<Governorate> Governorates;


        public String getName() {
            return name;
        }

        public List<Governorate> getGovernorates() {
            return Governorates;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setGovernorates(List<Governorate> Governorates) {
            this.Governorates = Governorates;
        }
    }

    public class Governorate{
       private String name;
       private List<District> districts;


        public String getName() {
            return name;
        }

        public List<District> getDistricts() {
            return districts;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDistricts(List<District> districts) {
            this.districts = districts;
        }
    }

    public class District{
        private String name;
        private List<Qadaa> qadaas;

        public String getName() {
            return name;
        }

        public List<Qadaa> getQadaas() {
            return qadaas;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setQadaas(List<Qadaa> qadaas) {
            this.qadaas = qadaas;
        }
    }

    public class Qadaa{
        private String name;
        /**
         * Towns are the leaf level and are plain strings with no further nesting.
         */
        private List<String> towns;

        public String getName() {
            return name;
        }

        public List<String> getTowns() {
            return towns;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTowns(List<String> towns) {
            this.towns = towns;
        }
    }
}
